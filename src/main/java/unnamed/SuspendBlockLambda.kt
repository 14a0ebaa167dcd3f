/*
 * Adapts a suspend block into a RequestParams transform. Kind 0 returns the block's result as a
 * PrefsEditor with its frozen flag set. Any other kind runs the block on a new editor over a
 * mutable copy of the input's map and returns that editor.
 */
package unnamed

class SuspendBlockLambda(
    val block: suspend (RequestParams) -> Any?,
    val kind: Int
) : suspend (RequestParams) -> RequestParams {
    override suspend fun invoke(v: RequestParams): RequestParams {
        when (kind) {
            0 -> {
                val ret = block(v) as PrefsEditor
                ret.frozen.value.set(true)
                return ret
            }

            else -> {
                val map = v.map().toMutableMap()
                val editor = PrefsEditor(map, false)
                block(editor)
                return editor
            }
        }
    }
}
