// Stand-in for the Flutter engine's event channel (the host, not rebuilt). The Dart side's
// listen and cancel arrive as method calls; each event travels as it is.
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {
    interface EventSink {
        /**
         * Only success exists here, while Flutter's sink also has error and endOfStream.
         */
        fun success(event: Any?)
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink)

        fun onCancel(arguments: Any?)
    }

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let { { message, reply ->
            val call = message as MethodCall
            if (call.method == "listen") {
                it.onListen(call.arguments, object : EventSink {
                    override fun success(event: Any?) = messenger.send(name, event)
                })
            } else {
                // Cancel always reaches onCancel here, while Flutter replies with an error when no
                // stream is active.
                it.onCancel(call.arguments)
            }
            reply(listOf(null))
        } })
    }

    /** The Dart side's listen: each event reaches [onEvent] until [cancel]. */
    fun listen(onEvent: (Any?) -> Unit) {
        messenger.setMessageHandler(name) { event, reply -> onEvent(event); reply(null) }
        messenger.send(name, MethodCall("listen", null))
    }

    fun cancel() {
        messenger.send(name, MethodCall("cancel", null))
        messenger.setMessageHandler(name, null)
    }
}
