/*
 * Declares a DataFlow source that also runs a two-argument suspend block.
 */
package unnamed

interface SuspendDataSource {
    val data: DataFlow

    suspend fun execute(block: Function2<Any?, Any?, Any?>): Any?
}
