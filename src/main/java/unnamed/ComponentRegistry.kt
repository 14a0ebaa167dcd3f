package unnamed

/** The image loader's parts, each paired with the type of data it takes. */
class ComponentRegistry(
    val mappers: List<Pair<Mapper, Class<*>>>,
    val keyers: List<Pair<CacheKeyer, Class<*>>>,
)

/** Turns a request's data into the data the fetcher takes. */
interface Mapper {
    fun accepts(data: Any): Boolean

    fun map(data: Any): Any
}

/** The memory-cache key of some data, or null when it has none. */
fun interface CacheKeyer {
    fun key(data: Any): String?
}
