/*
 * Throwing helpers whose Nothing return type lets a call end any expression branch.
 */
package unnamed

object IteratorErrors {
    fun noSuchElement(): Nothing = throw NoSuchElementException()
}

object StateErrors {
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
