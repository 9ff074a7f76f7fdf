/*
 * Converts cached values to and from JSON strings.
 */
package ru.dorsario.dorsario.data.cache

interface CacheMapper {

    fun <T> toJson(value: T): String

    fun <T> fromJson(value: String, type: Class<T>): T
}
