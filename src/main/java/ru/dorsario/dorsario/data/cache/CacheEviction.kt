/*
 * Rule that decides when a cached value is stale and what gets persisted.
 */
package ru.dorsario.dorsario.data.cache

interface CacheEviction {

    fun evicted(): Boolean

    fun buildToSave(): CacheEviction = this

    fun isSame(eviction: CacheEviction) = javaClass.simpleName == eviction.javaClass.simpleName
}
