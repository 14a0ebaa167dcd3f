/*
 * Int codes for cache access: ENABLED allows reads and writes, READ_ONLY and WRITE_ONLY one each,
 * DISABLED neither.
 */
package unnamed

object CachePolicy {
    const val ENABLED = 1
    const val READ_ONLY = 2
    const val WRITE_ONLY = 3
    const val DISABLED = 4

    fun isReadEnabled(policy: Int): Boolean = policy == ENABLED || policy == READ_ONLY

    fun isWriteEnabled(policy: Int): Boolean = policy == ENABLED || policy == WRITE_ONLY
}
