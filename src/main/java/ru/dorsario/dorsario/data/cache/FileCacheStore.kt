/*
 * Stores each cache entry as a text file named by its key inside one directory.
 */
package ru.dorsario.dorsario.data.cache

import java.io.File
import java.io.IOException

class FileCacheStore(private val dir: File) : CacheStore {

    init {
        // Throws IllegalStateException at construction when dir is not an existing directory.
        check(dir.isDirectory)
    }

    @Throws(IOException::class)
    override fun put(key: String, value: String?) {
        val file = File(dir, key)

        // A null value deletes the file instead of writing to it.
        if (value == null) {
            file.takeIf { it.exists() }?.delete()
        } else {
            file.writeText(value)
        }
    }

    @Throws(IOException::class)
    override fun get(key: String): String? {
        val file = File(dir, key)

        return file.takeIf { it.exists() }?.readText()
    }
}
