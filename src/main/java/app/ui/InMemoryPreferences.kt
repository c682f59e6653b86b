/*
 * Reads and writes of the SharedPreferences contract all go through one map guarded by its own
 * lock. Each editor buffers puts, removals and a clear flag, and changes nothing until commit
 * applies them in one locked step. Commit then calls every registered listener once per changed
 * key, outside that lock.
 */
package app.ui

import android.content.SharedPreferences

/**
 * SharedPreferences tenute in memoria (una HashMap): il ripiego di SettingsStore quando le
 * preferenze cifrate non si possono aprire. I valori vivono quanto il processo.
 */
class InMemoryPreferences : SharedPreferences {
    /**
     * Never holds a null value, because commit removes a key instead of storing null.
     */
    private val values = HashMap<String, Any?>()
    private val listeners = LinkedHashSet<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Returns a copy, so callers can't change the stored values through it.
     */
    override fun getAll(): Map<String, *> = synchronized(values) { HashMap(values) }
    override fun getString(key: String, defValue: String?): String? = synchronized(values) { if (values.containsKey(key)) values[key] as String? else defValue }
    /**
     * The stored set is copied on the way out as well as on the way in, so no caller shares it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?): Set<String>? = synchronized(values) { if (values.containsKey(key)) (values[key] as Set<String>?)?.toSet() else defValues }
    /**
     * A key stored with another type makes this cast throw instead of returning defValue.
     */
    override fun getInt(key: String, defValue: Int): Int = synchronized(values) { values[key] as Int? ?: defValue }
    override fun getLong(key: String, defValue: Long): Long = synchronized(values) { values[key] as Long? ?: defValue }
    override fun getFloat(key: String, defValue: Float): Float = synchronized(values) { values[key] as Float? ?: defValue }
    override fun getBoolean(key: String, defValue: Boolean): Boolean = synchronized(values) { values[key] as Boolean? ?: defValue }
    override fun contains(key: String): Boolean = synchronized(values) { values.containsKey(key) }
    /**
     * Each call gets a fresh editor, so pending changes stay invisible until that editor commits.
     */
    override fun edit(): SharedPreferences.Editor = Editor()

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners += listener }
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        synchronized(listeners) { listeners -= listener }
    }

    private inner class Editor : SharedPreferences.Editor {
        private val changes = HashMap<String, Any?>()
        private val removed = HashSet<String>()
        private var clearAll = false

        override fun putString(key: String, value: String?): SharedPreferences.Editor { changes[key] = value; return this }
        override fun putStringSet(key: String, values: Set<String>?): SharedPreferences.Editor { changes[key] = values?.toSet(); return this }
        override fun putInt(key: String, value: Int): SharedPreferences.Editor { changes[key] = value; return this }
        override fun putLong(key: String, value: Long): SharedPreferences.Editor { changes[key] = value; return this }
        override fun putFloat(key: String, value: Float): SharedPreferences.Editor { changes[key] = value; return this }
        override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor { changes[key] = value; return this }
        override fun remove(key: String): SharedPreferences.Editor { removed += key; changes.remove(key); return this }
        override fun clear(): SharedPreferences.Editor { clearAll = true; return this }

        override fun commit(): Boolean {
            val changed = LinkedHashSet<String>()
            synchronized(values) {
                // Clear runs first, so puts from the same editor survive it. For example, {a, b}
                // with clear plus put a=1 ends as {a=1}, and a and b are each reported once.
                if (clearAll) { changed += values.keys; values.clear() }
                // A removal is reported only when the key existed.
                removed.forEach { if (values.containsKey(it)) { values.remove(it); changed += it } }
                changes.forEach { (k, v) ->
                    // A null value removes the key, as in the platform's preferences.
                    if (v == null) values.remove(k) else values[k] = v
                    // Every put key is reported, even when its value did not change.
                    changed += k
                }
            }
            // Listeners are copied so one may unregister during the callback.
            val copy = synchronized(listeners) { listeners.toList() }
            changed.forEach { k -> copy.forEach { it.onSharedPreferenceChanged(this@InMemoryPreferences, k) } }
            return true
        }

        /**
         * Runs synchronously, so listeners fire on the calling thread before apply returns.
         */
        override fun apply() { commit() }
    }
}
