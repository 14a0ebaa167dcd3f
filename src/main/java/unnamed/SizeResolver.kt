package unnamed

typealias SizeRequest = ImageRequest

typealias ua1 = SizeResolver

/** Tells the size a request loads its image at. */
interface SizeResolver {
    fun size(request: SizeRequest): Any
}
