package unnamed

import java.util.Arrays

/** The short names of an [ImageRequest]'s parts. */
typealias xm = kotlinx.coroutines.CoroutineDispatcher

typealias it0 = RequestParams

/** Where a loaded image goes. */
interface re1

/** Request headers, names and values in turn. */
class y90(@JvmField val a: Array<String>) {
    override fun equals(other: Any?) = other is y90 && a.contentEquals(other.a)

    override fun hashCode() = Arrays.hashCode(a)

    override fun toString() = "Headers(${a.joinToString()})"
}

/** The lifecycle a request follows. */
object ci0

/** How a result replaces what was shown. */
object z90

/** The options a request set itself. */
object jr

/** The loader's default options. */
object pq

/** Names the scale and precision values. */
object oy {
    fun u(scale: Int): String = when (scale) {
        ScaleCalculator.FILL -> "FILL"
        ScaleCalculator.FIT -> "FIT"
        else -> "null"
    }

    fun t(precision: Int): String = when (precision) {
        ImageUtils.EXACT -> "EXACT"
        ImageUtils.INEXACT -> "INEXACT"
        ImageUtils.AUTOMATIC -> "AUTOMATIC"
        else -> "null"
    }
}

/** Names and hashes the cache-policy values. */
object sx0 {
    fun F(policy: Int): String = when (policy) {
        CachePolicy.ENABLED -> "ENABLED"
        CachePolicy.READ_ONLY -> "READ_ONLY"
        CachePolicy.WRITE_ONLY -> "WRITE_ONLY"
        CachePolicy.DISABLED -> "DISABLED"
        else -> "null"
    }

    fun E(value: Int): Int = Integer.hashCode(value)
}
