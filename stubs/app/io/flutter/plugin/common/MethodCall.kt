// Stand-in for the Flutter embedding's MethodCall.
package io.flutter.plugin.common

/** A method call: [method] is the method's name, [arguments] the map the Dart side sent. */
class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The argument [key] of the call's map, or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
