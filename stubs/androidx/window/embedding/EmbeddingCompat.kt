// Stand-in for androidx.window's activity embedding (not served on Maven Central): split changes
// reach the callback handed in.
package androidx.window.embedding

interface EmbeddingInterfaceCompat {
    fun interface EmbeddingCallbackInterface {
        fun onSplitInfoChanged(splitInfo: List<Any>)
    }
}

class EmbeddingCompat {
    companion object {
        fun a(callback: EmbeddingInterfaceCompat.EmbeddingCallbackInterface, compat: EmbeddingCompat, splitInfo: List<Nothing>) =
            callback.onSplitInfoChanged(splitInfo)
    }
}
