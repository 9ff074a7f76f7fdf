package ru.dorsario.dorsario.web

import android.content.Intent
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.ui.common.ext.openLink

@RunWith(RobolectricTestRunner::class)
class ExternalLinksTest {

    @get:Rule
    val stub = StubServerRule("RU")

    /**
     * tg and whatsapp schemes, tel, t.me and qr.nspk.ru links all go out through ACTION_VIEW.
     */
    private val links = listOf(
        "tg:resolve?domain=dorsario", "tg://resolve?domain=dorsario", "https://t.me/dorsario",
        "whatsapp://send?phone=79001234567", "tel:+79001234567", "https://qr.nspk.ru/AS1000"
    )

    @Test
    fun messengerPhoneAndPaymentLinksOpenOutside() {
        val screen = WebScreen()
        val first = screen.firstUrl()
        for (link in links) {
            assertTrue(link, screen.navigate(link))
            val started = screen.nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(link, started.dataString)
        }
        // Still the first URL: none of the links was loaded in the WebView.
        assertEquals(first, screen.shadow.lastLoadedUrl)
    }

    @Test
    fun linkWithoutAnAppToOpenItIsStillKeptOut() {
        val screen = WebScreen().apply { firstUrl() }
        // Makes starting an activity fail when nothing resolves the intent; the link is still
        // overridden and nothing starts.
        shadowOf(app).checkActivities(true)
        assertTrue(screen.navigate("tel:+79001234567"))
        assertNull(screen.nextStarted())
    }

    @Test
    fun openLinkWithNoLinkOpensNothing() {
        // A null link starts nothing.
        app.openLink(null)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
