/*
 * Wraps a Context so callers resolve string resources by id, plain or formatted with arguments.
 */
package ru.dorsario.dorsario.data

import android.content.Context

class ResourceProvider(private val context: Context) {

    fun getString(id: Int): String = context.getString(id)

    fun getString(id: Int, vararg args: Any?): String = context.getString(id, *args)
}
