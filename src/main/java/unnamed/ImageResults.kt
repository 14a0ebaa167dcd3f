package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

/** Where a result came from and under which key. [dataSource] is 1 for the memory cache, 3 for a file. */
data class ImageInfo(
    val memoryCacheKey: MemoryCacheKey?,
    val isSampled: Boolean,
    val dataSource: Int,
    val isPlaceholderCached: Boolean,
)

data class DrawableResult(val drawable: Drawable, val request: ImageRequest, val metadata: ImageInfo)

data class ErrorResult(val drawable: Drawable?, val request: ImageRequest, val throwable: Throwable)

class ErrorHandler {
    companion object {
        /** The failed load's result, with the request's error drawable if it has one. */
        fun handle(request: ImageRequest, error: Throwable): ErrorResult =
            ErrorResult(request.errorResId?.let { request.context.getDrawable(it) }, request, error)

        /** Hardware bitmaps serve only requests that allow them. */
        fun isConfigValid(request: ImageRequest, config: Bitmap.Config): Boolean =
            config != Bitmap.Config.HARDWARE || request.allowHardware
    }
}

/** Parts of the loader that nothing here calls yet. */
interface ResourceFactory

interface ResultFactory

interface EventListener
