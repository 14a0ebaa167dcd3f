/*
 * Stores the resumed result and re-enters the registrar's setBool with this object as its
 * continuation, passing null and false for the other arguments.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Resumes the registrar's setBool call after a suspension.
class SetBoolContinuation(
    val registrar: SharedPreferencesAsyncApiRegistrar,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {
    var result: Any? = null
    var tag: Any? = null
    var tag2: Any? = null
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit of label marks a resumption, so it can be told apart from a fresh
        // call.
        label = label or Int.MIN_VALUE
        return registrar.setBool(null, false, null, this)
    }
}
