package ru.dorsario.dorsario.web

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWebView
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import java.io.File
import java.util.concurrent.TimeUnit

/** Robolectric's WebView archives nothing; this one writes the file the page would be saved to. */
@Implements(WebView::class)
class ArchivingShadowWebView : ShadowWebView() {
    @Implementation
    protected fun saveWebArchive(filename: String) = File(filename).writeText("archived")
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ArchivingShadowWebView::class])
class OfflineCacheTest {

    @get:Rule
    val stub = StubServerRule("RU")

    private val site = "https://webapp-ru.example/"
    /**
     * A getter because filesDir differs from one Robolectric test to the next.
     */
    private val cache get() = File(app.filesDir, "web_cache")

    /**
     * Connected but without VALIDATED counts as offline for the archiving.
     */
    private fun online(validated: Boolean) {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (validated) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    private fun idle(seconds: Long) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    @Test
    fun knownPagesAreArchivedOnlineAndLaterVisitsLoadTheArchive() {
        online(true)
        val screen = WebScreen().apply { firstUrl() }
        val pages = listOf(
            "offer" to "offer.mht", "cabmenu" to "menu.mht", "offer?tender=1" to "tender.mht",
            "add" to "add.mht", "" to "main.mht", "cab/promotion" to "promotion.mht"
        )
        for ((page, file) in pages) {
            screen.pageFinished(site + page)
            // Archiving runs between 1 and 2 seconds after the page finishes: not at 1 s, done by
            // 2 s.
            idle(1)
            assertFalse(file, File(cache, file).exists())
            idle(1)
            assertTrue(file, File(cache, file).exists())
        }
        for ((page, file) in listOf("offer/" to "offer.mht", "offer?tender=1" to "tender.mht",
                "add/" to "add.mht", "promotion/" to "promotion.mht")) {
            assertTrue(page, screen.navigate(site + page))
            assertEquals("file://" + File(cache, file).absolutePath, screen.shadow.lastLoadedUrl)
        }
    }

    @Test
    fun nothingIsArchivedOfflineOrWhenTheNextPageStartsFirst() {
        online(false)
        WebScreen().apply { firstUrl() }.pageFinished(site + "offer")
        idle(2)
        assertFalse(File(cache, "offer.mht").exists())

        online(true)
        val screen = WebScreen().apply { firstUrl() }
        screen.pageFinished(site + "add")
        // A page starting within the delay cancels the pending archive; 3 s is well past it.
        screen.shadow.webViewClient.onPageStarted(screen.webView, site + "cab", null)
        idle(3)
        assertTrue(cache.list()!!.isEmpty())
        // add was never archived, so navigating to it loads normally.
        assertFalse(screen.navigate(site + "add"))
    }

    @Test
    fun progressShowsWhileAPageLoads() {
        val screen = WebScreen().apply { firstUrl() }
        val progress = screen.activity.findViewById<View>(R.id.viewProgressBar)
        assertFalse(screen.navigate(site + "offer"))
        assertEquals(View.VISIBLE, progress.visibility)
        // A second request for the URL that is still loading is overridden.
        assertTrue("a repeated request is not loaded twice", screen.navigate(site + "offer"))
        // Another page finishing leaves the progress shown; only the requested URL hides it.
        screen.pageFinished(site + "cab")
        assertEquals(View.VISIBLE, progress.visibility)
        screen.pageFinished(site + "offer")
        assertEquals(View.GONE, progress.visibility)

        assertFalse(screen.navigate(site + "tender"))
        // Progress hides on its own within 10 s, and the URL may then be requested again.
        idle(10)
        assertEquals(View.GONE, progress.visibility)
        assertFalse("after the timeout it can load again", screen.navigate(site + "tender"))
    }
}
