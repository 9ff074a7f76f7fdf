/*
 * Time-based eviction: an entry expires once its duration has passed since it was saved.
 */
package ru.dorsario.dorsario.data.cache

import org.threeten.bp.Duration

class ExpireEvict private constructor(
        private val duration: Duration,
        private val createdAt: Long = 0
) : CacheEviction {

    companion object {

        fun create(duration: Duration) = ExpireEvict(duration)
    }

    /**
     * For example, with a 5-minute duration saved at time t, the entry is evicted once now exceeds
     * t + 300000 ms.
     */
    override fun evicted(): Boolean {
        return System.currentTimeMillis() > createdAt + duration.toMillis()
    }

    override fun buildToSave(): CacheEviction {
        return ExpireEvict(duration, System.currentTimeMillis())
    }

    override fun toString(): String {
        return "ExpireEvict(duration=$duration, createdAt=$createdAt)"
    }
}
