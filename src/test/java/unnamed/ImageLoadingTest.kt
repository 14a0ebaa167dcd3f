/*
 * Drives BitmapLoader with a registry that maps files to URIs and keys URIs, loading a real PNG
 * from the cache directory. One loader, and so one memory cache, serves every load in a test. That
 * is why a request still succeeds after its file is deleted. The tests also check when a cached
 * bitmap may serve a request, how request keys are built and how ImageRequest compares.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import com.hiennv.flutter_callkit_incoming.widgets.CircleTransform
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageLoadingTest {
    val context = RuntimeEnvironment.getApplication()
    val loader = BitmapLoader(
        ComponentRegistry(listOf(FileUriMapper() to File::class.java), listOf(UriKeyer() to Uri::class.java)),
        UriFetcher(), BitmapDecoder(), object : ResourceFactory {}, CacheGroup(8), ErrorHandler(),
        object : ResultFactory {}, object : EventListener {},
    )

    /**
     * Fixes every request field except data, transformations and precision, so a test can vary
     * just those.
     */
    fun request(data: Any, transformations: List<Any?> = emptyList(), precision: Int = ImageUtils.EXACT) = ImageRequest(
        context, data, null, transformations, Headers(emptyArray()), RequestParams(emptyMap()), Lifecycle, RealSizeResolver(),
        ScaleCalculator.FIT, Dispatchers.IO, Transition, precision, Bitmap.Config.ARGB_8888, true, false, false, true,
        CachePolicy.ENABLED, CachePolicy.ENABLED, CachePolicy.ENABLED, null, null, DefinedRequestOptions, DefaultRequestOptions,
    )

    /**
     * load is a suspend function, so each call blocks until the result is ready.
     */
    fun load(request: ImageRequest, size: Size) = runBlocking { loader.load(LoadRequest(request, size, null, null)) }

    fun imageFile(): File = File.createTempFile("image", ".png", context.cacheDir).also { file ->
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        // A solid colour lets any pixel confirm the decode.
        bitmap.eraseColor(0xFF3366CC.toInt())
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    fun bitmapOf(result: Any?) = ((result as DrawableResult).drawable as BitmapDrawable).bitmap

    @Test
    fun loadDecodesCachesAndTransforms() {
        val file = imageFile()
        val first = load(request(file), OriginalSize.INSTANCE) as DrawableResult
        // At original size the bitmap keeps 200 x 100. This first load reports data source 3, and
        // the cached load below reports 1.
        assertEquals(listOf(200, 100, 3), listOf(bitmapOf(first).width, bitmapOf(first).height, first.metadata.dataSource))
        assertEquals(0xFF3366CC.toInt(), bitmapOf(first).getPixel(10, 10))

        // CircleTransform crops to the largest centred circle. Here the decoded image comes out
        // 100 x 100 for a 100 x 100 target.
        val circle = load(request(file, listOf(CircleTransform())), Dimensions(100, 100))
        assertEquals(listOf(100, 100), listOf(bitmapOf(circle).width, bitmapOf(circle).height))

        // Gone from disk, the same request is still answered, from the memory cache.
        file.delete()
        val cached = load(request(file), OriginalSize.INSTANCE) as DrawableResult
        assertEquals(1, cached.metadata.dataSource)
        // A bitmap on show is kept out of the reuse pool.
        assertFalse(bitmapOf(cached) in loader.memoryCache.bitmapPool.bitmaps)
        // A missing file yields ErrorResult rather than an exception.
        assertTrue(load(request(File(context.cacheDir, "missing.png")), OriginalSize.INSTANCE) is ErrorResult)
    }

    @Test
    fun cachedBitmapsServeOnlyRequestsTheyFit() {
        val small = CachedBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), true)
        val exact = request("a")
        // With exact precision, a cached bitmap built with the flag true serves only its own size.
        // A larger size, or original size, is refused.
        assertTrue(loader.isCacheUsable(null, small, exact, Dimensions(100, 50)))
        assertTrue(!loader.isCacheUsable(null, small, exact, Dimensions(200, 100)))
        assertTrue(!loader.isCacheUsable(null, small, exact, OriginalSize.INSTANCE))
        // Inexact: one edge within a pixel of the downscaled bitmap is enough; no upscaling of a sampled one.
        assertTrue(loader.isCacheUsable(null, small, request("a", precision = ImageUtils.INEXACT), Dimensions(50, 10)))
        assertTrue(!loader.isCacheUsable(null, small, request("a", precision = ImageUtils.INEXACT), Dimensions(200, 100)))

        val keyer = UriKeyer()
        val uri = Uri.parse("file:///a.png")
        fun key(transformations: List<Any?>, size: Size) =
            BitmapLoader.createRequestKey(request(uri, transformations), uri, keyer, size)
        // Without transformations the size is left out of the key, so 10 x 10 and 20 x 20 share a
        // key.
        assertEquals(key(emptyList(), Dimensions(10, 10)), key(emptyList(), Dimensions(20, 20)))
        // With a transformation the size becomes part of the key.
        assertNotEquals(key(listOf(CircleTransform()), Dimensions(10, 10)), key(listOf(CircleTransform()), Dimensions(20, 20)))
        // A plain string datum gives a null key with the URI keyer.
        assertEquals(null, BitmapLoader.createRequestKey(request("a"), "a", keyer, Dimensions(10, 10)))

        // Two requests built the same way are equal and hash the same.
        assertEquals(listOf(request(uri), request(uri).hashCode()), listOf(request(uri), request(uri).hashCode()))
        // Precision takes part in equality.
        assertNotEquals(request(uri), request(uri, precision = ImageUtils.INEXACT))
        // toString shows the size resolver and scale in this form.
        assertTrue(request(uri).toString().contains("sizeResolver=RealSizeResolver(size=OriginalSize), scale=FIT"))
    }
}
