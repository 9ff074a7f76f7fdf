/*
 * Stored cache record holding the eviction class name, serialized eviction and serialized value.
 */
package ru.dorsario.dorsario.data.cache

class CacheObject(val evictionType: String, val eviction: String, val value: String)
