/*
 * On first access, init creates a RecoveryMarker and builds a StackTraceElement named after
 * CoroutineBoundary from the current frame. It then resolves two class names, each with
 * runCatching falling back to a fixed name when the lookup throws.
 */
package unnamed

object CoroutineStackTraceSupport {
    @JvmField
    val DEBUG_FLAG: Int = 0

    init {
        RecoveryMarker()
        val exception = Exception()
        val simpleName = CoroutineBoundary::class.java.simpleName
        val element = exception.stackTrace[0]
        StackTraceElement("_COROUTINE.$simpleName", "_", element.fileName, element.lineNumber)
        val baseContinuationImplClassName = runCatching {
            Class.forName("kotlin.coroutines.jvm.internal.BaseContinuationImpl").canonicalName
        }.getOrElse { "kotlin.coroutines.jvm.internal.BaseContinuationImpl" }
        val stackTraceRecoveryClassName = runCatching {
            CoroutineStackTraceSupport::class.java.canonicalName
        }.getOrElse { "kotlinx.coroutines.internal.StackTraceRecoveryKt" }
    }
}
