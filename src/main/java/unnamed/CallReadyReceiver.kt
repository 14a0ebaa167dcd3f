package unnamed

import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import kotlin.jvm.internal.Ref

/**
 * Hears from the call service whether it started. It shares [done] with StartTimeoutTask, so
 * whichever comes first answers [reply], once.
 */
open class CallReadyReceiver(
    handler: Handler,
    val done: Ref.BooleanRef,
    val reply: PreviewCallback,
) : ResultReceiver(handler) {
    open val errorCode = "call_service"
    open val errorMessage = "Your call could not start. Please try again."

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (done.element) return
        done.element = true
        if (resultCode == READY) reply.success(null) else reply.error(errorCode, errorMessage, null)
    }

    companion object {
        const val READY = 1
        const val FAILED = 0
    }
}

/** The same for the screen-share service. */
class ScreenShareReadyReceiver(
    handler: Handler,
    done: Ref.BooleanRef,
    reply: PreviewCallback,
) : CallReadyReceiver(handler, done, reply) {
    override val errorCode = "screen_share"
    override val errorMessage = "Screen sharing could not start. Please try again."
}
