/*
 * Fetches location data from IpApi through the cache provider, with a two-minute ExpireEvict
 * policy. The point and the country each use their own cache key, even though both call the same
 * endpoint.
 */
package ru.dorsario.dorsario.data.features.location

import org.threeten.bp.Duration

import ru.dorsario.dorsario.data.cache.CacheProvider
import ru.dorsario.dorsario.data.cache.ExpireEvict
import ru.dorsario.dorsario.data.cache.SimpleCacheKey

class IpApiLocationDataSource(
    private val api: IpApi,
    private val cacheProvider: CacheProvider
) {

    suspend fun getLocation(): Point = cacheProvider.proceed(
        SimpleCacheKey("current_location", Point::class.java),
        ExpireEvict.create(Duration.ofMinutes(2))
    ) { api.getMyLocation().toPoint() }

    /**
     * A null country becomes an empty string before it is cached.
     */
    suspend fun getLocationCountry(): String = cacheProvider.proceed(
        SimpleCacheKey("current_country", String::class.java),
        ExpireEvict.create(Duration.ofMinutes(2))
    ) { api.getMyLocation().toCountry().orEmpty() }
}
