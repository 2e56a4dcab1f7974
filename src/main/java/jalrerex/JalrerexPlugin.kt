package jalrerex

import io.flutter.embedding.engine.plugins.FlutterPlugin as EnginePlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding as PluginBinding
import io.flutter.plugin.common.MethodChannel.Result as FileSaveResult
import io.flutter.plugin.common.MethodChannel as MethodChannelWrapper
import io.flutter.plugin.common.MethodCall as ChannelCall
import io.flutter.plugin.common.MethodChannel.MethodCallHandler as CallHandler
import io.flutter.plugin.common.MethodChannel.Result as CallResult

import android.os.Build

class JalrerexPlugin: EnginePlugin, CallHandler {
  // The MethodChannel that will the communication between Flutter and native Android
  //
  // This local reference serves to register the plugin with the Flutter Engine and unregister it
  // when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannelWrapper

  override fun onAttachedToEngine(flutterPluginBinding: PluginBinding) {
    channel = MethodChannelWrapper(flutterPluginBinding.messenger, "jalrerex")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: ChannelCall, result: CallResult) {
    if (call.method == "getPlatformVersion") {
      (result as FileSaveResult).success("Android ${Build.VERSION.RELEASE}")
    } else {
      (result as FileSaveResult).notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: PluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
