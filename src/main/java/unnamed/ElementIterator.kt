package unnamed

import androidx.collection.ArraySet
import androidx.collection.SimpleArrayMap

/**
 * A removable iterator over the elements of a [SimpleArrayMap] or an [ArraySet].
 */
class ElementIterator : MutableIterator<Any?> {

    /** 0 and 1 read the keys and the values of a [SimpleArrayMap], anything else an [ArraySet]. */
    var kind = 0

    /** The collection being iterated. */
    var list: Any? = null

    /** The index of the next element to be returned. */
    var index = 0

    /** The end of the iteration range; it shrinks as elements are removed. */
    var remaining = 0

    /** Whether [next] returned an element that has not been removed yet. */
    var lastReturned = false

    /**
     * remaining starts at the list's size, the size when the iterator is created.
     */
    constructor(
        list: SimpleArrayMap<*, *>,
        kind: Int
    ) : this(list.size()) {
        this.kind = kind
        this.list = list
    }

    constructor(
        list: ArraySet<*>
    ) : this(list.size) {
        kind = 2
        this.list = list
    }

    constructor(
        remaining: Int
    ) { this.remaining = remaining }

    /**
     * remaining is an end bound, not a count left.
     */
    override fun hasNext(): Boolean = index < remaining

    override fun next(): Any? {
        if (hasNext()) return (when (kind) {
            0 -> { (list as SimpleArrayMap<*, *>).keyAt(index) }
            1 -> { (list as SimpleArrayMap<*, *>).valueAt(index) }
            else -> { (list as ArraySet<*>).valueAt(index) } } .apply {
            index ++
            lastReturned = true } )
        else { IteratorErrors.noSuchElement(); return null }
    }

    /**
     * Removal is allowed once per next(). lastReturned is cleared so a second remove() fails.
     */
    override fun remove() { if (lastReturned) { when (kind) {
        // The index steps back so the element shifted into the freed slot comes next, and
        // remaining drops by one to keep the end aligned.
        0 -> { (list as SimpleArrayMap<*, *>).removeAt(-- index) }
        1 -> { (list as SimpleArrayMap<*, *>).removeAt(-- index) }
        else -> { (list as ArraySet<*>).removeAt(-- index) } } .also { remaining --
        lastReturned = false } }
    else StateErrors.illegalState(
        "Call next() before removing an element.") }
}
