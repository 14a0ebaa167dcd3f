package unnamed

import android.graphics.Bitmap
import android.util.LruCache
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap

/**
 * The memory cache: [primary] keeps up to maxEntries bitmaps, and what it evicts stays in
 * [secondary] until its key is collected.
 */
class CacheGroup(maxEntries: Int) {
    val secondary: MutableMap<MemoryCacheKey, CachedBitmap> = Collections.synchronizedMap(WeakHashMap())

    val primary = object : LruCache<MemoryCacheKey, CachedBitmap>(maxEntries) {
        override fun entryRemoved(evicted: Boolean, key: MemoryCacheKey, oldValue: CachedBitmap, newValue: CachedBitmap?) {
            if (evicted) secondary[key] = oldValue
        }
    }

    val bitmapPool = BitmapPool()
}

/** Bitmaps free for reuse; one on show is taken out. */
class BitmapPool {
    val bitmaps: MutableSet<Bitmap> = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap()))

    fun remove(bitmap: Bitmap) {
        bitmaps.remove(bitmap)
    }
}
