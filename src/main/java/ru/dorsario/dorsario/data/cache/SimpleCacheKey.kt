/*
 * Cache key that pairs a string key with its value's class.
 */
package ru.dorsario.dorsario.data.cache

data class SimpleCacheKey(override val key: String, override val type: Class<*>) : CacheKey
