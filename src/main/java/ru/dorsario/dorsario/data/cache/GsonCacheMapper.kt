/*
 * Gson-backed mapper that shares one Gson instance across all cache reads and writes.
 */
package ru.dorsario.dorsario.data.cache

import com.google.gson.Gson

object GsonCacheMapper : CacheMapper {

    private val gson = Gson()

    override fun <T> toJson(value: T): String = gson.toJson(value)

    override fun <T> fromJson(value: String, type: Class<T>): T = gson.fromJson(value, type)

}
