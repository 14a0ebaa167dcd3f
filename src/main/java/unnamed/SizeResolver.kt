package unnamed

typealias SizeRequest = ImageRequest

/** Tells the size a request loads its image at. */
interface SizeResolver {
    fun size(request: SizeRequest): Any
}
