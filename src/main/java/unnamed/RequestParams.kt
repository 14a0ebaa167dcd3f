package unnamed

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope

/** A preference's name. */
data class Key(val name: String)

/** Preference values by key; [c] is the map itself. */
open class RequestParams(@JvmField val c: Map<Key, Any?>) {
    fun map(): Map<Key, Any?> = c

    override fun equals(other: Any?) = other is RequestParams && c == other.c

    override fun hashCode() = c.hashCode()

    override fun toString() = c.toString()
}

/** A mutable copy of preference values; once [frozen], it takes no more writes. */
class PrefsEditor(val values: MutableMap<Key, Any?>, frozen: Boolean) : RequestParams(values) {
    val frozen: Lazy<AtomicBoolean> = lazyOf(AtomicBoolean(frozen))

    fun put(key: Key, value: Any?) {
        check(!frozen.value.get()) { "These preferences are frozen." }
        if (value == null) values.remove(key) else values[key] = value
    }
}

typealias ExtrasHolder = PrefsEditor

/** Where SaveBooleanAction writes. */
class PrefsRepository(val preferences: SharedPreferences)

typealias WorkScope = CoroutineScope
