package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job

/** A slot that can be taken by an owner. */
abstract class Chunk {
    abstract fun tryAcquire(owner: SlotOwner): Boolean
}

/** Who takes a slot. */
interface SlotOwner

/**
 * The continuation of a suspended call, resumed once: by [resumeWith] or by the cancellation of
 * its coroutine. [getResult] is the suspension marker unless it was already resumed.
 */
class CancellableWaiter<T>(val mode: Int, val delegate: Continuation<T>) : Continuation<T> {
    val state = AtomicReference<Any?>(UNDECIDED)

    override val context: CoroutineContext get() = delegate.context

    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        context[Job]?.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
            resumeWith(Result.failure(cause ?: CancellationException()))
        }
    }

    override fun resumeWith(result: Result<T>) {
        while (true) {
            when (state.get()) {
                UNDECIDED -> if (state.compareAndSet(UNDECIDED, result)) return
                SUSPENDED -> if (state.compareAndSet(SUSPENDED, RESUMED)) return delegate.resumeWith(result)
                else -> return
            }
        }
    }

    fun getResult(): Any? {
        if (state.compareAndSet(UNDECIDED, SUSPENDED)) return COROUTINE_SUSPENDED
        @Suppress("UNCHECKED_CAST")
        return (state.get() as Result<Any?>).getOrThrow()
    }

    companion object {
        val UNDECIDED = Any()
        val SUSPENDED = Any()
        val RESUMED = Any()
    }
}
