// Stand-in for the Flutter engine: it only keeps the method-call handlers registered by channel
// name and lets the Dart side (an example or a test) invoke a method on a channel.
package io.flutter.embedding.engine

import unnamed.fo0
import unnamed.lo0
import unnamed.mo0

class FlutterEngine {
    val handlers = HashMap<String, mo0>()

    fun setMethodCallHandler(channel: String, handler: mo0) {
        handlers[channel] = handler
    }

    /** Calls [method] on [channel] as the Dart side would; the reply fills in as it is answered. */
    fun invokeMethod(channel: String, method: String, arguments: Any? = null): lo0 {
        val reply = lo0()
        val handler = handlers[channel]
        if (handler == null) reply.notImplemented() else handler.onMethodCall(fo0(method, arguments), reply)
        return reply
    }
}
