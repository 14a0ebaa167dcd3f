package unnamed

object Log {
    const val TAG = "flow"

    @JvmStatic
    fun error(message: String) {
        android.util.Log.e(TAG, message)
    }

    /** A cache key whose size is of neither known kind. */
    @JvmStatic
    fun logMismatch() {
        android.util.Log.w(TAG, "Cached size does not match the request.")
    }
}
