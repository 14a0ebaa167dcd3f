// Stand-in for the reply that the Flutter engine hands to a method-call handler.
package unnamed

import io.flutter.plugin.common.MethodChannel

/** Keeps every answer it was given, so that the Dart side (an example or a test) can read it. */
class EngineReply : MethodChannel.Result, PreviewCallback {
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
