/*
 * Does the miss path of an image load: the loader's fetcher reads the mapped data, its decoder
 * samples it toward size, each request transformation is applied in order, and the result goes
 * into the primary memory cache when a key exists and the policy allows writes.
 */
package unnamed

import android.graphics.drawable.BitmapDrawable
import com.hiennv.flutter_callkit_incoming.widgets.CircleTransform
import kotlinx.coroutines.CoroutineScope

/**
 * A memory-cache miss, run on the request's dispatcher: fetch, decode at [size], transform,
 * write the memory cache and answer a [DrawableResult].
 */
class FetchBlock(
    val loader: BitmapLoader,
    val request: ImageRequest,
    val cached: CachedBitmap?,
    val mappedData: Any,
    val keyer: CacheKeyer,
    val data: LoadRequest,
    val size: Size,
    val target: Target?,
    val memKey: MemoryCacheKey?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val bytes = loader.fetcher.fetch(mappedData, request)
        val decoded = loader.decoder.decode(bytes, size, request)
        var bitmap = decoded.bitmap
        request.transformations.forEach { bitmap = (it as CircleTransform).transform(bitmap) }
        val result = CachedBitmap(bitmap, decoded.isSampled)
        if (memKey != null && CachePolicy.isWriteEnabled(request.memoryCachePolicy)) {
            loader.memoryCache.primary.put(memKey, result)
        }
        val drawable = BitmapDrawable(request.context.resources, bitmap)
        // Data source 3 marks a file load; the last flag records whether a placeholder was given.
        return DrawableResult(drawable, request, ImageInfo(memKey, result.isSampled, 3, data.placeholder != null))
    }
}
