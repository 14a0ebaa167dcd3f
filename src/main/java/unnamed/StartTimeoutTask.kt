/*
 * Runs as a delayed check: the shared flag tells whether the start was already settled. If it was
 * not, the task marks it settled, stops the matching service and reports an error to the callback.
 */
package unnamed

import android.content.Intent
import com.emailadigital.flow.FlowCallService
import com.emailadigital.flow.FlowScreenShareService
import com.emailadigital.flow.MainActivity
import kotlin.jvm.internal.Ref

// Fails a pending service start that has not been reported in time.
class StartTimeoutTask(
    val timedOut: Ref.BooleanRef,
    val activity: MainActivity,
    val result: PreviewCallback,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Checking and then setting the shared flag keeps this task from reporting a
                // second time.
                if (!timedOut.element) {
                    timedOut.element = true
                    // Only kind 0 also clears the global call-starting flag.
                    CoroutineUtils.callStarting = false
                    activity.stopService(Intent(activity, FlowCallService::class.java))
                    result.error("call_service", "Your call could not start in time. Please try again.", null)
                }
            }
            else -> {
                if (!timedOut.element) {
                    timedOut.element = true
                    activity.stopService(Intent(activity, FlowScreenShareService::class.java))
                    result.error("screen_share", "Screen sharing did not start in time. Please try again.", null)
                }
            }
        }
    }
}
