package ru.dorsario.dorsario.data.prefs

import android.content.SharedPreferences

/**
 * The default applies when the key is absent.
 */
fun <T> SharedPreferences.prefString(key: String, defaultValue: String? = null) =
    PrefString<T>(this, key, defaultValue)

fun <T> SharedPreferences.prefInt(key: String, defaultValue: Int = 0) =
    PrefInt<T>(this, key, defaultValue)
