// Stand-in for the Flutter engine's method call (the host, not rebuilt).
package io.flutter.plugin.common

class MethodCall(val method: String, val arguments: Any?) {
    /**
     * JSONObject arguments throw here, while Flutter also reads them.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as Map<*, *>?)?.get(key) as T?
}
