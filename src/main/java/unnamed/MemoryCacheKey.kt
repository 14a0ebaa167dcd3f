package unnamed

/** A memory-cache key: equal keys find the same cached bitmap. */
data class MemoryCacheKey(
    val key: String,
    val transformationKeys: List<String>,
    val size: Size?,
    val parameters: Map<Key, Any?>,
)
