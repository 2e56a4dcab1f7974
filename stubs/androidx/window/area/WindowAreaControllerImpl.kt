// Stand-in for androidx.window's window-area sessions (not served on Maven Central; the device's
// rear display is not rebuilt): each entry ends the session by calling the callback handed in.
package androidx.window.area

fun interface WindowAreaSessionCallback {
    fun onSessionEnded(t: Throwable?)
}

fun interface WindowAreaPresentationSessionCallback {
    fun onSessionEnded(t: Throwable?)
}

object WindowAreaControllerImpl {
    fun a(callback: WindowAreaSessionCallback) = callback.onSessionEnded(null)

    fun b(callback: WindowAreaPresentationSessionCallback) = callback.onSessionEnded(null)

    class RearDisplaySessionConsumer(private val callback: WindowAreaSessionCallback) {
        companion object {
            fun b(consumer: RearDisplaySessionConsumer) = consumer.callback.onSessionEnded(null)
        }
    }
}
