package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

typealias DataFlow = Flow<Any?>

typealias DataCollector = FlowCollector<Any?>

typealias ValueConsumer = java.util.function.Consumer<Any?>

/** Hands on, of each upstream value, the entry for [key]: the flow of one preference. */
class IndexedCollector(val downstream: DataCollector, val key: Key, val index: Int) : DataCollector {
    override suspend fun emit(value: Any?) = downstream.emit((value as RequestParams).map()[key])
}

/** Thrown by a collector of [owner] to stop its upstream once it has what it needs. */
class AbortException(val owner: Any) : CancellationException("The flow was stopped after its first value.")
