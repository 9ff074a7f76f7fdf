/*
 * Key-value string storage that backs the cache, where both operations may throw IOException.
 */
package ru.dorsario.dorsario.data.cache

import java.io.IOException

interface CacheStore {

    @Throws(IOException::class)
    fun put(key: String, value: String?)

    @Throws(IOException::class)
    fun get(key: String): String?
}
