package ru.dorsario.dorsario.data.prefs

import android.content.Context
import android.content.SharedPreferences

object PrefsSourceFactory {
    /**
     * All preferences share the one file "prefs". Renaming it loses every stored session.
     */
    fun create(context: Context): SharedPreferences =
        context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
}
