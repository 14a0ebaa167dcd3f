package unnamed

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor

object CoroutineUtils {
    /** Runs PDF previews off the main thread. */
    val executor: Executor = Dispatchers.IO.asExecutor()

    /** Set by the call service while a start is pending; StartTimeoutTask clears it. */
    @Volatile
    var callStarting = false

    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)
}
