// Stand-in for the shared_preferences plugin's asynchronous API: setBool saves a boolean through the
// app's SaveBooleanAction, off the main thread, into the repository's SharedPreferences.
package io.flutter.plugins.sharedpreferences

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import unnamed.CoroutineUtils
import unnamed.PrefsRepository
import unnamed.SaveBooleanAction
import unnamed.SetBoolContinuation

class SharedPreferencesAsyncApiRegistrar(val repository: PrefsRepository) {
    /**
     * `suspend fun setBool(key, value, options): Boolean` as the compiler writes it, with
     * [SetBoolContinuation] as its frame: the first call starts the save, and the frame comes
     * back here (sign bit set in its label) with the saved outcome.
     */
    fun setBool(key: String?, value: Boolean, options: Any?, continuation: Continuation<Any?>): Any? {
        val frame = if (continuation is SetBoolContinuation && continuation.label and Int.MIN_VALUE != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else SetBoolContinuation(this, continuation)
        if (frame.label == 1) {
            @Suppress("UNCHECKED_CAST")
            return (frame.result as Result<Any?>).getOrThrow()
        }
        frame.label = 1
        // A SuspendLambda of arity 2 is the compiled form of this function type.
        @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
        val save = SaveBooleanAction(repository, key!!, value, null) as suspend CoroutineScope.() -> Any?
        return suspend { CoroutineUtils.withContext(Dispatchers.IO, save) }.startCoroutineUninterceptedOrReturn(frame)
    }
}
