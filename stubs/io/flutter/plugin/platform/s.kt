// Stand-in for a Flutter engine internal (the host, not rebuilt): it keeps the value handed in.
package io.flutter.plugin.platform

class s {
    var value: Boolean? = null

    fun g(value: Boolean) {
        this.value = value
    }
}
