package unnamed

import android.content.SharedPreferences
import java.util.concurrent.atomic.AtomicBoolean

/** A preference's name. */
data class Key(val name: String)

/** Preference values by key; [contents] is the map itself. */
open class RequestParams(@JvmField val contents: Map<Key, Any?>) {
    fun map(): Map<Key, Any?> = contents

    override fun equals(other: Any?) = other is RequestParams && contents == other.contents

    override fun hashCode() = contents.hashCode()

    override fun toString() = contents.toString()
}

/** A mutable copy of preference values; once [frozen], it takes no more writes. */
class PrefsEditor(val values: MutableMap<Key, Any?>, frozen: Boolean) : RequestParams(values) {
    val frozen: Lazy<AtomicBoolean> = lazyOf(AtomicBoolean(frozen))

    fun put(key: Key, value: Any?) {
        check(!frozen.value.get()) { "These preferences are frozen." }
        if (value == null) values.remove(key) else values[key] = value
    }
}

/** Where SaveBooleanAction writes. */
class PrefsRepository(val preferences: SharedPreferences)
