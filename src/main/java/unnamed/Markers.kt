package unnamed

import android.content.Context
import android.content.ContextWrapper

/** What noopSuspendLambda is handed. */
interface j00

/** Marks where coroutine stack traces are recovered. */
class RecoveryMarker

/** Names the artificial frame at a coroutine boundary. */
class CoroutineBoundary

/** A context to wrap. */
open class ContextSource(base: Context) : ContextWrapper(base)

/** Wraps a [ContextSource]. */
open class ContextBase(source: ContextSource) : ContextWrapper(source)

/** What NodeInfoProviderWrapper is built around. */
interface NodeInfoDelegate
