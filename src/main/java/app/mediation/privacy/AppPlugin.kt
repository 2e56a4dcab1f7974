/*
 * Registers this handler on the "app.mediation.privacy" method channel when the plugin is attached
 * to an engine, and removes it on detach. Its only method, initAdSdk, builds a MapCustomController
 * from the call's two map arguments and hands it to TTAdSdk.init. It then answers null. Any other
 * method name answers notImplemented.
 */
package app.mediation.privacy

import com.bytedance.sdk.openadsdk.TTAdSdk
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

// The ad-privacy plugin: the Dart side's settings and privacy maps become the controller that the
// ad SDK is started with.
class AppPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.messenger, "app.mediation.privacy")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "initAdSdk") {
            // Both arguments are required. A missing one makes !! throw before init runs, so no
            // controller is stored and no success is sent. Each call replaces the controller given
            // earlier.
            TTAdSdk.init(MapCustomController(call.argument("settings")!!, call.argument("privacyConfig")!!))
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared, so a call arriving after detach finds nothing to answer it.
        channel.setMethodCallHandler(null)
    }
}
