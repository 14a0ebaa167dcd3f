package unnamed

import android.graphics.drawable.Drawable

/** One load of [request] at [size], with what is shown meanwhile and where the result goes. */
class LoadRequest(
    val request: ImageRequest,
    val size: Size,
    val placeholder: Drawable?,
    val target: Target?,
)

/** A bitmap in the memory cache; [isSampled] when it was decoded smaller than its source. */
class CachedBitmap(val bitmap: android.graphics.Bitmap, val isSampled: Boolean)
