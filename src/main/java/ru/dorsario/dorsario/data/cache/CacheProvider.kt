/*
 * Wraps a suspend block with a cache: it returns the stored value while the saved eviction rule
 * still holds, and otherwise runs the block and stores the result.
 */
package ru.dorsario.dorsario.data.cache

import timber.log.Timber

class CacheProvider(private val store: CacheStore, private val mapper: CacheMapper) {

    suspend fun <T> proceed(key: CacheKey, eviction: CacheEviction, block: suspend () -> T): T {
        val obj = store.get(key.key)?.let { mapper.fromJson(it, CacheObject::class.java) }
        // The stored eviction is restored through its saved class name
        val objEviction = obj
                ?.let { Class.forName(it.evictionType) }
                ?.let { mapper.fromJson(obj.eviction, it) as CacheEviction }


        // A hit needs a record to exist, its eviction to have the same simple class name as the
        // requested one, and that eviction to not yet be evicted.
        return if (obj != null && objEviction?.isSame(eviction) == true && !objEviction.evicted()) {
            mapper.fromJson(obj.value, key.type) as T
        } else {
            Timber.e(objEviction.toString())
            val result = block()
            store.put(key.key, mapper.toJson(CacheObject(eviction.javaClass.name, mapper.toJson(eviction.buildToSave()), mapper.toJson(result))))
            result
        }
    }
}
