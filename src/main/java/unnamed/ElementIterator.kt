package unnamed

/**
 * A removable iterator over the elements of an [o9] or a [p9].
 */
class ElementIterator : MutableIterator<Any?> {

    /** 0 and 1 read an [o9] through `e` and `h`, anything else reads the array of a [p9]. */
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
     * remaining starts at list.i, the size when the iterator is created.
     */
    constructor(
        list: o9,
        kind: Int
    ) : this(list.i) {
        this.kind = kind
        this.list = list
    }

    constructor(
        list: p9
    ) : this(list.i) {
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
            0 -> { (list as o9).e(index) }
            1 -> { (list as o9).h(index) }
            else -> { (list as p9).h[index] } } .apply {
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
        0 -> { ((list as o9)) . f(-- index) }
        1 -> { (list as o9).f(-- index) }
        else -> { (list as p9).a (-- index) } } .also { remaining --
        lastReturned = false } }
    else StateErrors.illegalState(
        "Call next() before removing an element.") }
}
