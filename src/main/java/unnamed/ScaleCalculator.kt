package unnamed

import kotlin.math.max
import kotlin.math.min

object ScaleCalculator {
    const val FILL = 1
    const val FIT = 2

    /** The factor from source to destination: FILL covers the destination, FIT fits inside it. */
    fun computeScale(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scale: Int): Double {
        val widthRatio = dstWidth.toDouble() / srcWidth
        val heightRatio = dstHeight.toDouble() / srcHeight
        return if (scale == FILL) max(widthRatio, heightRatio) else min(widthRatio, heightRatio)
    }
}
