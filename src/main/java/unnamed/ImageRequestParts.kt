package unnamed

import java.util.Arrays

/** Where a loaded image goes. */
interface Target

/** Request headers, names and values in turn. */
class Headers(@JvmField val namesAndValues: Array<String>) {
    override fun equals(other: Any?) = other is Headers && namesAndValues.contentEquals(other.namesAndValues)

    override fun hashCode() = Arrays.hashCode(namesAndValues)

    override fun toString() = "Headers(${namesAndValues.joinToString()})"
}

/** The lifecycle a request follows. */
object Lifecycle

/** How a result replaces what was shown. */
object Transition

/** The options a request set itself. */
object DefinedRequestOptions

/** The loader's default options. */
object DefaultRequestOptions

/** Names the int values of a request's scale, precision and cache policies. */
object EnumNames {
    fun scale(scale: Int): String = when (scale) {
        ScaleCalculator.FILL -> "FILL"
        ScaleCalculator.FIT -> "FIT"
        else -> "null"
    }

    fun precision(precision: Int): String = when (precision) {
        ImageUtils.EXACT -> "EXACT"
        ImageUtils.INEXACT -> "INEXACT"
        ImageUtils.AUTOMATIC -> "AUTOMATIC"
        else -> "null"
    }

    fun cachePolicy(policy: Int): String = when (policy) {
        CachePolicy.ENABLED -> "ENABLED"
        CachePolicy.READ_ONLY -> "READ_ONLY"
        CachePolicy.WRITE_ONLY -> "WRITE_ONLY"
        CachePolicy.DISABLED -> "DISABLED"
        else -> "null"
    }
}
