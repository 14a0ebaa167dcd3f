// Stand-in for the Flutter embedding's method-channel types, under the short names the app calls
// them by: mo0 = MethodCallHandler, fo0 = MethodCall, no0 = MethodChannel.Result, lo0 = the reply
// the engine hands to a handler.
package unnamed

interface mo0 {
    fun onMethodCall(call: fo0, response: no0)
}

/** A method call: [a] is the method's name, [arguments] the map the Dart side sent. */
class fo0(@JvmField val a: String, val arguments: Any?) {
    /** The argument [key] of the call's map, or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> a(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}

interface no0 {
    fun success(value: Any?)
    fun error(code: String, message: String?, details: Any?)
    fun notImplemented()
}

/** Keeps every answer it was given, so that the Dart side (an example or a test) can read it. */
class lo0 : no0, PreviewCallback {
    val answers = java.util.concurrent.CopyOnWriteArrayList<String>()
    @Volatile var value: Any? = null
    @Volatile var errorCode: String? = null

    override fun success(value: Any?) {
        this.value = value
        answers.add("success($value)")
    }

    override fun error(code: String, message: String?, details: Any?) {
        errorCode = code
        answers.add("error($code, $message)")
    }

    override fun notImplemented() {
        answers.add("notImplemented")
    }

    override fun toString(): String = answers.joinToString()
}
