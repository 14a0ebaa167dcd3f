package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * State is `null` while free, [ImageUtils.ACQUIRED] once taken, or the suspended waiter
 * installed by [acquire].
 */
class SuspendMutex : Chunk() {
    val state = AtomicReference<Any?>(null)

    override fun tryAcquire(owner: SlotOwner): Boolean {
        return state.compareAndSet(null, ImageUtils.ACQUIRED)
    }

    suspend fun acquire() {
        suspendCoroutineUninterceptedOrReturn<Unit> { uCont ->
            val waiter = CancellableWaiter(1, uCont.intercepted())
            waiter.initCancellability()
            val acquired = ImageUtils.ACQUIRED

            // Park the waiter in place of the marker; if the marker is already gone, resume at once.
            outer@ while (true) {
                // Swaps only the ACQUIRED marker, so an already parked waiter is never
                // overwritten.
                if (state.compareAndSet(acquired, waiter)) {
                    break@outer
                }
                // State holds null or another waiter, so this one resumes without waiting.
                if (state.get() !== acquired) {
                    waiter.resumeWith(Result.success(Unit))
                    break@outer
                }
            }
            // Yields the suspension marker unless the waiter was resumed above.
            waiter.getResult()
        }
    }
}
