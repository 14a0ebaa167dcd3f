package unnamed

/** The size an image is loaded at: its own, or fitted to [Dimensions]. */
sealed class Size

class OriginalSize private constructor() : Size() {
    override fun toString() = "OriginalSize"

    companion object {
        @JvmField
        val INSTANCE = OriginalSize()
    }
}

data class Dimensions(val width: Int, val height: Int) : Size()
