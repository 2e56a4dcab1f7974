// Stand-in for another Flutter plugin that the app adds to its engine (its code is not here).
package c1

import io.flutter.embedding.engine.plugins.FlutterPlugin

class c0 : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
}
