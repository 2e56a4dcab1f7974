/*
 * Serves Flutter calls on the "jalrerex" method channel by returning the Android release string.
 * onAttachedToEngine creates the lateinit channel and installs this object as its handler, and
 * onDetachedFromEngine removes it, so attach must happen before either of the other methods runs.
 */
package jalrerex

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import android.os.Build

class JalrerexPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.messenger, "jalrerex")
    channel.setMethodCallHandler(this)
  }

  /**
   * Only "getPlatformVersion" is answered, with text such as "Android 14". Any other name gets
   * notImplemented, which the Dart caller receives as a missing-plugin error.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  /**
   * Clearing the handler stops later calls from reaching this instance, but the channel field
   * stays assigned.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
