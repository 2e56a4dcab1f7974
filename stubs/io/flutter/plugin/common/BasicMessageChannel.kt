// Stand-in for the Flutter engine's message channel and codec (the host, not rebuilt). Messages
// stay objects in this process, so the standard codec hands them on as they are.
package io.flutter.plugin.common

interface MessageCodec<T> {
    fun encodeMessage(message: T?): Any?

    fun decodeMessage(message: Any?): T?
}

object StandardMessageCodec : MessageCodec<Any?> {
    /**
     * Any object passes unchanged here, while Flutter's codec writes bytes and throws on
     * unsupported types.
     */
    override fun encodeMessage(message: Any?) = message

    override fun decodeMessage(message: Any?) = message
}

/**
 * The task queue is ignored here, while Flutter dispatches incoming messages on it.
 */
class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>,
    @Suppress("UNUSED_PARAMETER") taskQueue: Any?,
) {
    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    fun send(message: T?, callback: Reply<T>?) {
        messenger.send(name, codec.encodeMessage(message)) { callback?.reply(codec.decodeMessage(it)) }
    }
}
