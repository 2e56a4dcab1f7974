// Stand-in for the Flutter engine's method channel (the host, not rebuilt). A reply travels as
// [result] on success, [code, message, details] on error, and null when not implemented.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { { message, reply ->
            it.onMethodCall(message as MethodCall, object : Result {
                override fun success(result: Any?) = reply(listOf(result))

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                    reply(listOf(errorCode, errorMessage, errorDetails))

                override fun notImplemented() = reply(null)
            })
        } })
    }

    /** The Dart side's call: the handler on the other end answers through [callback]. */
    fun invokeMethod(method: String, arguments: Any?, callback: Result) {
        messenger.send(name, MethodCall(method, arguments)) { reply ->
            val envelope = reply as List<*>?
            when (envelope?.size) {
                null -> callback.notImplemented()
                1 -> callback.success(envelope[0])
                else -> callback.error(envelope[0] as String, envelope[1] as String?, envelope[2])
            }
        }
    }
}
