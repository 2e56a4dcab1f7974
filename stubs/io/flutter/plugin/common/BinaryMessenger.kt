// Stand-in for the Flutter engine's messenger (the host, not rebuilt). Both ends live in this
// process, so messages travel as objects: what one end sends reaches the handler that its peer set
// for that channel, and the handler's reply comes back; with no handler the reply is null.
package io.flutter.plugin.common

typealias MessageHandler = (message: Any?, reply: (Any?) -> Unit) -> Unit

class BinaryMessenger {
    lateinit var peer: BinaryMessenger
    private val handlers = HashMap<String, MessageHandler>()

    /**
     * Delivery here is synchronous, and the reply comes back before send returns, while Flutter's
     * messenger delivers asynchronously.
     */
    fun send(channel: String, message: Any?, callback: ((Any?) -> Unit)? = null) {
        val handler = peer.handlers[channel]
        if (handler == null) callback?.invoke(null) else handler(message) { callback?.invoke(it) }
    }

    fun setMessageHandler(channel: String, handler: MessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}
