package jalrerex

import plugins.EnginePlugin
import plugins.PluginBinding
import support.FileSaveResult
import messaging.MethodChannelWrapper
import messaging.ChannelCall
import messaging.CallHandler
import messaging.CallResult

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
