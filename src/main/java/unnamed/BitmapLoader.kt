/*
 * Loads an image request and returns either a cached drawable or the result of a fetch. The input
 * data is first passed through the registered mappers, and the mapped value is keyed into a
 * MemoryCacheKey. The primary cache is tried and then the secondary one, and a hit is accepted
 * only if isCacheUsable approves it for the requested size and bitmap config. A miss, or a
 * rejected hit, is handed to FetchBlock on the request's dispatcher. Failures other than
 * cancellation become ErrorHandler.handle results.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.hiennv.flutter_callkit_incoming.widgets.CircleTransform
import java.util.concurrent.CancellationException
import kotlin.math.abs

class BitmapLoader(
    val components: ComponentRegistry,
    val fetcher: DataFetcher,
    val decoder: Decoder,
    val resourceFactory: ResourceFactory,
    val memoryCache: CacheGroup,
    val errorHandler: ErrorHandler,
    val resultFactory: ResultFactory,
    val listener: EventListener
) {

    companion object {
        @JvmStatic
        fun createRequestKey(
            req: ImageRequest,
            data: Any,
            keyer: CacheKeyer,
            size: Size
        ): MemoryCacheKey? {
            // A null base key means createRequestKey returns null, and load then skips the
            // memory-cache read entirely.
            val base = keyer.key(data) ?: return null

            val chain = req.transformations
            // Without transformations the size is left out of the key, so one entry can serve any
            // size and isCacheUsable judges the fit. With transformations, the transformation keys
            // in chain order plus the size go into the key.
            return if (chain.isEmpty()) {
                MemoryCacheKey(base, emptyList(), null, req.parameters.map())
            } else {
                val keys = chain.map { (it as CircleTransform).key() }
                MemoryCacheKey(base, keys, size, req.parameters.map())
            }
        }
    }

    suspend fun load(data: LoadRequest?): Any? {
        return try {
            check(data != null)
            val request   = data.request
            val ctx       = request.context
            var input: Any = request.data

            // Mappers run in registration order, each seeing the previous mapper's output. A
            // mapper applies only when its declared type fits the current input's class and
            // accepts returns true.
            components.mappers.forEach { (mapper, type) ->
                if (type.isAssignableFrom(input::class.java) && mapper.accepts(input)) {
                    input = mapper.map(input)
                }
            }

            val mappedData: Any = input
            val keyer = ImageUtils.cacheKeyer(components, mappedData)
            val memKey = createRequestKey(request, mappedData, keyer, data.size)
            var asset: CachedBitmap? = null

            if (CachePolicy.isReadEnabled(request.memoryCachePolicy) && memKey != null) {
                asset = memoryCache.primary.get(memKey) ?: memoryCache.secondary.get(memKey)
                // A hit is taken out of bitmapPool before it is used.
                asset?.let { memoryCache.bitmapPool.remove(it.bitmap) }
            }

            // A hit that fails this check is not dropped; it is still passed to FetchBlock as
            // asset.
            if (asset != null && isCacheUsable(memKey, asset, request, data.size)) {
                val drawable = BitmapDrawable(ctx.resources, asset.bitmap)
                val metadata = ImageInfo(
                    memKey,
                    asset.isSampled,
                    1,
                    data.placeholder != null
                )
                return DrawableResult(drawable, request, metadata)
            }

            val dispatcher = request.dispatcher
            // The value produced by FetchBlock on the request's dispatcher is what load returns.
            CoroutineUtils.withContext(
                dispatcher,
                FetchBlock(
                    this@BitmapLoader,
                    request,
                    asset,
                    mappedData,
                    keyer,
                    data,
                    data.size,
                    data.target,
                    memKey
                )
            )
        } catch (error: Throwable) {
           // Cancellation is rethrown so that it propagates instead of turning into an error
           // result.
           if (error is CancellationException) throw error
            ErrorHandler.handle(data!!.request, error)
        }
    }

    fun isCacheUsable(
        memKey: MemoryCacheKey?,
        cached: CachedBitmap,
        request: ImageRequest,
        size: Size
    ): Boolean {
        when(size) {
            is OriginalSize -> {
                if (cached.isSampled) return false
            }

            is Dimensions -> {
                val requestedWidth: Int
                val requestedHeight: Int

                // The reference size is the key's Dimensions when present, and otherwise the
                // cached bitmap's own pixel size. Any other size type is rejected.
                val cachedKeySize = memKey?.size
                if (cachedKeySize is Dimensions) {
                    requestedWidth = cachedKeySize.width
                    requestedHeight = cachedKeySize.height
                } else if (cachedKeySize == OriginalSize.INSTANCE || cachedKeySize == null) {
                    requestedWidth = cached.bitmap.width
                    requestedHeight = cached.bitmap.height
                } else {
                    Log.logMismatch()
                    return false
                }

                val newWidth = size.width
                val newHeight = size.height
                val scale = ScaleCalculator.computeScale(
                    requestedWidth,
                    requestedHeight,
                    newWidth,
                    newHeight,
                    request.scale
                )

                val allowInexact = ImageUtils.allowInexactSize(request)
                // The cached bitmap is close enough when it lies within one pixel of the target.
                val withinTolerance = if (allowInexact) {
                    // Capping at 1.0 keeps a smaller cached bitmap from matching an upscaled
                    // target. If computeScale gives 0.5 for a 200x100 reference and a 100x50
                    // target, 100 - 200*0.5 = 0 passes. Here one dimension within a pixel is
                    // enough, while the exact branch needs both.
                    val cappedScale = scale.coerceAtMost(1.0)
                    abs(newWidth - requestedWidth * cappedScale) <= 1.0 ||
                        abs(newHeight - requestedHeight * cappedScale) <= 1.0
                } else {
                    abs(newWidth - requestedWidth) <= 1 && abs(newHeight - requestedHeight) <= 1
                }
                if (!withinTolerance) {
                    // Since && binds tighter than ||, a miss is rejected when the scale is not 1
                    // and inexact sizes are not allowed, or when the scale is above 1 on a sampled
                    // bitmap. Any other miss is still accepted.
                    if (scale != 1.0 && !allowInexact || scale > 1.0 && cached.isSampled) return false
                }
            }
        }
        // A bitmap without a config is checked as ARGB_8888.
        val config = cached.bitmap.config ?: Bitmap.Config.ARGB_8888
        return ErrorHandler.isConfigValid(request, config)
    }
}
