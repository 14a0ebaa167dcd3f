/*
 * Resolves every request to OriginalSize.INSTANCE. All instances compare equal and share one hash
 * code, so any two act as the same resolver.
 */
package unnamed

class RealSizeResolver : SizeResolver {
    override fun size(request: SizeRequest): Any = OriginalSize.INSTANCE

    override fun equals(other: Any?): Boolean = this === other || other is RealSizeResolver

    override fun hashCode(): Int = OriginalSize.INSTANCE.hashCode()

    override fun toString(): String = "RealSizeResolver(size=" + OriginalSize.INSTANCE + ")"
}
