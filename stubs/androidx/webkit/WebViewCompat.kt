// Stand-in for androidx.webkit's start-up hook (not served on Maven Central): it calls the callback.
package androidx.webkit

object WebViewCompat {
    fun interface WebViewStartUpCallback {
        fun onSuccess()
    }

    fun a(callback: WebViewStartUpCallback) = callback.onSuccess()
}
