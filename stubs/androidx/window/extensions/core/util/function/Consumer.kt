// Stand-in for androidx.window.extensions' consumer interface (not served on Maven Central).
package androidx.window.extensions.core.util.function

fun interface Consumer<T> {
    fun accept(value: T)
}
