package unnamed

object ImageUtils {
    /** SuspendMutex's state once its slot is taken. */
    @JvmField
    val ACQUIRED = Any()

    const val EXACT = 1
    const val INEXACT = 2
    const val AUTOMATIC = 3

    /** The registry's first keyer for the type of [data]; without one, no key, so no caching. */
    fun cacheKeyer(components: ComponentRegistry, data: Any): CacheKeyer =
        components.keyers.firstOrNull { (_, type) -> type.isInstance(data) }?.first ?: CacheKeyer { null }

    fun allowInexactSize(request: ImageRequest): Boolean = request.precision == INEXACT
}
