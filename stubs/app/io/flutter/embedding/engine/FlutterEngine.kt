// Stand-in for the Flutter engine: it only keeps the method-call handlers registered by channel
// name and lets the Dart side (an example or a test) invoke a method on a channel.
package io.flutter.embedding.engine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import unnamed.EngineReply

class FlutterEngine {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        handlers[channel] = handler
    }

    /** Calls [method] on [channel] as the Dart side would; the reply fills in as it is answered. */
    fun invokeMethod(channel: String, method: String, arguments: Any? = null): EngineReply {
        val reply = EngineReply()
        val handler = handlers[channel]
        if (handler == null) reply.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), reply)
        return reply
    }
}
