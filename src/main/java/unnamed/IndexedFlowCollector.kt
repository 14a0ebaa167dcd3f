package unnamed

/**
 * Collects [upstream] through an [IndexedCollector] built from the downstream collector,
 * [transform] and [index].
 */
class IndexedFlowCollector(
    val upstream: DataFlow,
    val transform: Key,
    val index: Int,
) : DataFlow {
    override suspend fun collect(collector: DataCollector) {
        // Each collect call builds its own IndexedCollector around the downstream collector.
        upstream.collect(IndexedCollector(collector, transform, index))
    }
}
