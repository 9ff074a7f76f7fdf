package ru.dorsario.dorsario.web

import android.webkit.CookieManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.inject

@RunWith(RobolectricTestRunner::class)
class CookieTest {

    @get:Rule
    val stub = StubServerRule("KZ")

    private val cookies = CookieManager.getInstance()
    private val site = "https://webapp-kz.example/"

    @Test
    fun cabinetCookiesAreKeptAndSetBackOnTheNextStart() {
        WebScreen().run {
            firstUrl()
            // theme is set to show that only the login and sid cookies are stored, as cookie1 and
            // cookie2.
            cookies.setCookie(site, "theme=dark")
            cookies.setCookie(site, "login=ivan")
            cookies.setCookie(site, "sid=abc123")
            pageFinished("${site}cab")
        }
        val auth = inject<AuthRepository>()
        assertEquals("login=ivan", auth.getCookie1())
        assertEquals("sid=abc123", auth.getCookie2())

        // Cleared so the assertion below can only pass if the next start sets the stored cookies
        // back.
        cookies.removeAllCookies(null)
        WebScreen().firstUrl()
        // getCookie joins cookies as "a=b; c=d"; compared as a set because their order is not
        // asserted.
        val restored = cookies.getCookie(site).split(";").map { it.trim() }.toSet()
        assertEquals(setOf("login=ivan", "sid=abc123"), restored)
    }

    @Test
    fun onlyAFinishedCabinetPageWithCookiesChangesTheStoredOnes() {
        val screen = WebScreen().apply { firstUrl() }
        val auth = inject<AuthRepository>()
        // A cabinet page with no cookies leaves the stored ones untouched.
        screen.pageFinished("${site}cab")
        assertNull(auth.getCookie1())
        cookies.setCookie(site, "login=ivan")
        screen.pageFinished("${site}offer")
        assertNull(auth.getCookie1())
        // CAB counts as the cabinet page: the match ignores case. The offer page above stored
        // nothing.
        screen.pageFinished("${site}CAB")
        assertEquals("login=ivan", auth.getCookie1())
        // No sid cookie was set, so cookie2 stays null.
        assertNull(auth.getCookie2())
    }
}
