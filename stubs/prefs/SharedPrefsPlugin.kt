// Stand-in for another Flutter plugin that the app adds to its engine (its code is not here).
package prefs

import io.flutter.embedding.engine.plugins.FlutterPlugin

class SharedPrefsPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
