package ru.dorsario.dorsario.data

import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.location.IpApiLocationDataSource
import ru.dorsario.dorsario.data.features.location.Point
import ru.dorsario.dorsario.di.API_URL_PROPERTY
import ru.dorsario.dorsario.inject

@RunWith(RobolectricTestRunner::class)
class GeoLocationTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * The looked-up country is cached in this file; deleting it before each country makes every
     * lookup reach the stub.
     */
    private val countryCache = File(app.cacheDir, "current_country")

    @Test
    fun baseUrlIsTheDomainOfTheUsersCountry() = runBlocking {
        val repository = inject<AuthRepository>()
        val domains = mapOf(
            "RU" to "https://webapp-ru.example/",
            "KZ" to "https://webapp-kz.example/",
            "UZ" to "https://webapp-uz.example/",
            "UA" to "https://webapp-com.example/Ukraina/",
            "BY" to "https://webapp-by.example/",
            "DE" to "https://webapp-ru.example/"
        )
        domains.forEach { (country, domain) ->
            countryCache.delete()
            stub.server.countryCode = country
            assertEquals(country, domain, repository.getBaseUrl())
        }
    }

    @Test
    fun baseUrlFallsBackToTheDefaultWhenTheLookupFails() = runBlocking {
        // Nothing listens on port 1 of the loopback, so the lookup fails and the default domain is
        // used.
        System.setProperty(API_URL_PROPERTY, "http://127.0.0.1:1/")

        assertEquals("https://webapp-ru.example/", inject<AuthRepository>().getBaseUrl())
    }

    @Test
    fun lookupIsServedFromTheCacheForTwoMinutes() = runBlocking {
        val dataSource = inject<IpApiLocationDataSource>()
        stub.server.lat = 43.2
        stub.server.lon = 76.9

        assertEquals(Point(43.2, 76.9), dataSource.getLocation())
        stub.server.lat = 51.1
        // Served from the cache: still 43.2 although the stub now answers 51.1.
        assertEquals(Point(43.2, 76.9), dataSource.getLocation())
        assertEquals("RU", dataSource.getLocationCountry())
        assertEquals(2, stub.server.ipLookups)

        // Saved three minutes ago: expired, so the next call asks again
        val cache = File(app.cacheDir, "current_location")
        val threeMinutesAgo = System.currentTimeMillis() - 3 * 60_000
        // The stored JSON holds createdAt with escaped quotes, hence the backslash in the pattern;
        // three minutes is past the two-minute window.
        cache.writeText(cache.readText().replace(Regex("""createdAt\\":\d+"""), """createdAt\\":$threeMinutesAgo"""))
        assertEquals(Point(51.1, 76.9), dataSource.getLocation())
        assertEquals(3, stub.server.ipLookups)
    }
}
