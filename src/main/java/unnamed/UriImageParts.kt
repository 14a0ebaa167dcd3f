package unnamed

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File

/** Reads the bytes of the data a request was mapped to. */
interface DataFetcher {
    fun fetch(data: Any, request: ImageRequest): ByteArray
}

/** Turns fetched bytes into a bitmap for [Size]. */
interface Decoder {
    fun decode(bytes: ByteArray, size: Size, request: ImageRequest): CachedBitmap
}

/** Maps a File to its file Uri. */
class FileUriMapper : Mapper {
    override fun accepts(data: Any) = data is File

    override fun map(data: Any): Any = Uri.fromFile(data as File)
}

/** A Uri's key is its text. */
class UriKeyer : CacheKeyer {
    override fun key(data: Any): String? = (data as? Uri)?.toString()
}

/** Reads a file or content Uri. */
class UriFetcher : DataFetcher {
    override fun fetch(data: Any, request: ImageRequest): ByteArray {
        val uri = data as Uri
        if (uri.scheme == ContentResolver.SCHEME_FILE) return File(uri.path!!).readBytes()
        return request.context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }
}

/** Decodes with BitmapFactory, halving the sample while both edges stay at least the requested size. */
class BitmapDecoder : Decoder {
    override fun decode(bytes: ByteArray, size: Size, request: ImageRequest): CachedBitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sample = 1
        if (size is Dimensions) {
            while (bounds.outWidth / (sample * 2) >= size.width && bounds.outHeight / (sample * 2) >= size.height) sample *= 2
        }
        val options = BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = request.bitmapConfig
        }
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IllegalArgumentException("The image could not be decoded.")
        return CachedBitmap(bitmap, sample > 1)
    }
}
