package ru.dorsario.dorsario.data.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Setting null removes the key, so the default is read again.
 */
class PrefString<T>(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: String?
) : ReadWriteProperty<T, String?> {

    /**
     * defaultValue may itself be null, so an absent key can read as null.
     */
    override fun getValue(thisRef: T, property: KProperty<*>): String? =
        preferences.getString(key, defaultValue)

    /**
     * apply() persists in the background, and a read straight after still returns the value just
     * set.
     */
    override fun setValue(thisRef: T, property: KProperty<*>, value: String?) {
        preferences.edit().putString(key, value).apply()
    }
}
