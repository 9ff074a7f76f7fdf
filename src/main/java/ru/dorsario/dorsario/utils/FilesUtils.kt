/*
 * Provides file-size extensions and a Gson parser for raw JSON resources into any type.
 */
package ru.dorsario.dorsario.utils

import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * A missing file reports 0.0, and each step divides by 1024, so 2048 bytes give 2.0 KB.
 */
val File.size get() = if (!exists()) 0.0 else length().toDouble()
val File.sizeInKb get() = size / 1024
val File.sizeInMb get() = sizeInKb / 1024

inline fun <reified T> readRawJson(resources: Resources, rawResId: Int): T {
    resources.openRawResource(rawResId)
        .bufferedReader()
        .use {
            val listType = object : TypeToken<T>() {}.type
            return Gson().fromJson(it, listType)
        }
}
