// Stand-in for androidx.window's layout back end (not served on Maven Central; the device's fold is
// not rebuilt): the consumer handed in gets a layout with no display features.
package androidx.window.layout.adapter.extensions

import androidx.core.util.Consumer

object ExtensionWindowBackendApi0 {
    @Suppress("UNCHECKED_CAST")
    fun a(consumer: Consumer<*>) = (consumer as Consumer<Any?>).accept(emptyList<Any>())
}
