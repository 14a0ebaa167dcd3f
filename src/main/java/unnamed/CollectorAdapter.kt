/*
 * Routes each emitted value by kind: kind 0 hands it to a ValueConsumer, kind 1 persists a
 * Persister that is not closed, and any other kind captures it and stops collection.
 */
package unnamed

import kotlin.jvm.internal.Ref

class CollectorAdapter(
    val target: Any?,
    val kind: Int,
) : DataCollector {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> (target as ValueConsumer).accept(value)
            1 -> {
                val persister = target as Persister
                val status = persister.state.current()
                if (status !is ClosedState) {
                    Persister.persist(persister, true)
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (target as Ref.ObjectRef<Any?>).element = value
                // Throwing here ends the upstream collection once the value is stored.
                throw AbortException(this)
            }
        }
    }
}
