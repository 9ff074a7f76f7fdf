package ru.dorsario.dorsario.web

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class SitePerCountryTest {

    @get:Rule
    val stub = StubServerRule("KZ")

    @Test
    fun countryOfTheLookupPicksTheSite() {
        // The country matches in any case and by name ("uz", "Belarus"); an unknown one (DE) gets
        // the Russian site.
        val sites = listOf(
            "KZ" to "https://webapp-kz.example/",
            "uz" to "https://webapp-uz.example/",
            "Belarus" to "https://webapp-by.example/",
            "DE" to "https://webapp-ru.example/"
        )
        for ((country, site) in sites) {
            stub.server.countryCode = country
            app.cacheDir.listFiles()!!.forEach { it.delete() } // the lookup is cached for 2 minutes
            assertEquals(country, site, WebScreen().firstUrl())
        }
    }

    @Test
    fun ukraineAsksForTheCountryAndLoadsTheChosenSite() {
        // For UA the user picks the country from a dialog, and nothing loads before the choice.
        stub.server.countryCode = "UA"
        val sites = mapOf(
            "Россия" to "https://webapp-ru.example/", "Украина" to "https://webapp-com.example/Ukraina/",
            "Казахстан" to "https://webapp-kz.example/", "Беларусь" to "https://webapp-by.example/",
            "Узбекистан" to "https://webapp-uz.example/"
        )
        // A fresh screen per item so each list position is chosen once.
        for (item in sites.keys.indices) {
            val screen = WebScreen()
            waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            // Compared as a set: the order of the items is not asserted.
            assertEquals(sites.keys, (0 until list.count).map { list.adapter.getItem(it) }.toSet())
            assertNull(screen.shadow.lastLoadedUrl)
            list.performItemClick(list, item, item.toLong())
            // The site is looked up by the clicked item's text, so the test does not depend on the
            // order.
            assertEquals(sites[list.adapter.getItem(item)], screen.firstUrl())
            // Reset so getLatestDialog in the next round sees only the new dialog.
            ShadowDialog.reset()
        }
    }

    @Test
    fun intentChoosesTheFirstPage() {
        val link = "https://webapp-kz.example/offer/15"
        assertEquals(link, WebScreen(webIntent { data = Uri.parse(link) }).firstUrl())
        // An offerId becomes the z query on the country's site.
        assertEquals("https://webapp-kz.example/?z=77",
            WebScreen(webIntent { putExtra("offerId", "77") }).firstUrl())
        assertEquals("https://webapp-kz.example/cab/promotion",
            WebScreen(webIntent { putExtra("url", "https://webapp-kz.example/cab/promotion") }).firstUrl())
        // A url extra with a non-http scheme is ignored and the site root loads.
        assertEquals("https://webapp-kz.example/",
            WebScreen(webIntent { putExtra("url", "javascript:alert(1)") }).firstUrl())
    }

    @Test
    fun unreachableLookupFallsBackToTheRussianSite() {
        // With the lookup server down, the Russian site is the fallback.
        stub.server.stop()
        assertEquals("https://webapp-ru.example/", WebScreen().firstUrl())
    }
}
