/*
 * Names a cache entry and the class its value decodes into.
 */
package ru.dorsario.dorsario.data.cache

interface CacheKey {

    val key: String

    val type: Class<*>
}
