package ru.dorsario.dorsario.data.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate for one Int key. apply() writes in the background, but the next read already
 * sees the new value.
 */
class PrefInt<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Int
) : ReadWriteProperty<T, Int> {

    /**
     * Returns defaultValue only while the key is absent.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): Int =
        preferences.getInt(key, defaultValue)

    override fun setValue(thisRef: T, property: KProperty<*>, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
