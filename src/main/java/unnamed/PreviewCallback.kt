package unnamed

/** Where the app's own code answers a method call. */
interface PreviewCallback {
    fun success(value: Any?)

    fun error(code: String, message: String?, details: Any?)
}
