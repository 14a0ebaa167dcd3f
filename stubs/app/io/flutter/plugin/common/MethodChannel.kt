// Stand-in for the Flutter embedding's MethodChannel: the handler a channel calls and the reply it
// hands that handler.
package io.flutter.plugin.common

class MethodChannel {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(value: Any?)
        fun error(code: String, message: String?, details: Any?)
        fun notImplemented()
    }
}
