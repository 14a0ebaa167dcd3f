/*
 * A suspend lambda that stores a boolean, written out by hand: invoke builds a fresh copy through
 * create and then runs invokeSuspend on that copy straight away. The constructors fix the fields
 * that pick the branch. The first constructor sets owner, and for kind 1 create sets it from the
 * lambda's first argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * One class serves two actions. Kind 0 writes the key through the preferences of a
 * PrefsRepository, and kind 1 puts it into the PrefsEditor received as the first argument.
 */
class SaveBooleanAction : SuspendLambda, Function2<Any?, Any?, Any?> {
    val kind: Int
    val arg: Any?
    val value: Boolean
    /**
     * This is mutable because for kind 1 it is only known once create receives the PrefsEditor.
     */
    var owner: Any? = null

    constructor(
        owner: PrefsRepository,
        key: String,
        value: Boolean,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        kind = 0
        this.owner = owner
        arg = key
        this.value = value
    }

    constructor(
        key: Key,
        value: Boolean,
        continuation: Continuation<Any?>?,
    ) : super(2, continuation) {
        kind = 1
        arg = key
        this.value = value
    }

    /**
     * Each invocation works on its own copy carrying the kind's fields, and for kind 0 the first
     * argument is ignored.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (kind) {
        0 -> SaveBooleanAction(owner as PrefsRepository, arg as String, this.value, completion as Continuation<Any?>)
        else -> {
            val action = SaveBooleanAction(arg as Key, this.value, completion as Continuation<Any?>)
            action.owner = value
            action
        }
    }

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> (create(p1 as CoroutineScope, p2 as Continuation<*>) as SaveBooleanAction).invokeSuspend(Result.success(Unit))
        else -> (create(p1 as PrefsEditor, p2 as Continuation<*>) as SaveBooleanAction).invokeSuspend(Result.success(Unit))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // A failure passed in on resumption is rethrown before any write happens.
        result.getOrThrow()
        return when (kind) {
            0 -> {
                val holder = owner as PrefsRepository
                val sp = holder.preferences
                val editor = sp.edit()
                val key = arg as String
                // commit writes synchronously and returns whether it succeeded, so kind 0 yields
                // that Boolean.
                editor.putBoolean(key, value).commit()
            }
            else -> {
                val holder = owner as PrefsEditor
                holder.put(arg as Key, value)
                Unit
            }
        }
    }
}
