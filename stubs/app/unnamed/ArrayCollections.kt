// Stand-in for androidx.collection's SimpleArrayMap (o9) and ArraySet (p9), under the short names
// the app calls them by: elements kept in index order, read and removed by index.
package unnamed

/** Keys and values in parallel lists: [i] the size, [e] the key at, [h] the value at, [f] remove at. */
class o9(val keys: MutableList<Any?>, val values: MutableList<Any?>) {
    val i: Int get() = keys.size

    fun e(index: Int): Any? = keys[index]

    fun h(index: Int): Any? = values[index]

    fun f(index: Int): Any? {
        keys.removeAt(index)
        return values.removeAt(index)
    }
}

/** Elements in the array [h], of which the first [i] are in use; [a] removes at an index. */
class p9(@JvmField var h: Array<Any?>) {
    @JvmField var i = h.size

    fun a(index: Int): Any? {
        val removed = h[index]
        System.arraycopy(h, index + 1, h, index, i - index - 1)
        h[--i] = null
        return removed
    }
}
