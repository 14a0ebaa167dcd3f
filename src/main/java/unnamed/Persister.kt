package unnamed

import android.content.SharedPreferences

/** Writes [values] to [preferences] each time it is asked, until it is closed. */
class Persister(val preferences: SharedPreferences, @Volatile var values: RequestParams) {
    val state = PersisterState()

    fun close() {
        state.status = ClosedState
    }

    companion object {
        /** Writes every value; [force] commits at once, otherwise the write is applied later. */
        fun persist(persister: Persister, force: Boolean) {
            val editor = persister.preferences.edit()
            for ((key, value) in persister.values.map()) {
                when (value) {
                    null -> editor.remove(key.name)
                    is Boolean -> editor.putBoolean(key.name, value)
                    is Int -> editor.putInt(key.name, value)
                    is Long -> editor.putLong(key.name, value)
                    is Float -> editor.putFloat(key.name, value)
                    is Set<*> -> editor.putStringSet(key.name, value.mapTo(HashSet()) { it.toString() })
                    else -> editor.putString(key.name, value.toString())
                }
            }
            if (force) editor.commit() else editor.apply()
        }
    }
}

class PersisterState {
    @Volatile
    var status: Any? = null

    fun current(): Any? = status
}

/** A Persister's status once it is closed. */
object ClosedState
