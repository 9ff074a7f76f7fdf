package ru.dorsario.dorsario.web

import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.logIn
import ru.dorsario.dorsario.ui.auth.AuthActivity
import ru.dorsario.dorsario.ui.auth.RegistrationActivity

@RunWith(RobolectricTestRunner::class)
class HandOffTest {

    @get:Rule
    val stub = StubServerRule("RU")

    /**
     * The Ukraine site sits under the Ukraina/ path, so the page names follow that path, not the
     * host root.
     */
    private val domains = listOf(
        "https://webapp-ru.example/", "https://webapp-kz.example/", "https://webapp-uz.example/",
        "https://webapp-by.example/", "https://webapp-com.example/Ukraina/"
    )

    @Test
    fun loggedOutLoginAndRegistrationPagesOpenTheNativeScreens() {
        val screen = WebScreen().apply { firstUrl() }
        val pages = listOf(
            "applogintel" to AuthActivity::class.java,
            "regintel" to RegistrationActivity::class.java,
            "reginmail" to RegistrationActivity::class.java
        )
        // Every page on every domain: 15 navigations, all while logged out.
        for (domain in domains) for ((page, target) in pages) {
            assertTrue(domain + page, screen.navigate(domain + page))
            assertEquals(domain + page, target.name, screen.nextStarted()?.component?.className)
        }
        // The same page name on another host stays in the WebView.
        assertFalse(screen.navigate("https://elsewhere.example/applogintel"))
        assertNull(screen.nextStarted())
    }

    @Test
    fun loggedInLoginAndRegistrationPagesStayInTheWebView() {
        // Once logged in, the same pages are not handed to the native screens.
        logIn(stub.server, "ivan@mail.example")
        val screen = WebScreen().apply { firstUrl() }
        for (page in listOf("applogintel", "regintel", "reginmail")) {
            assertFalse(screen.navigate("https://webapp-ru.example/$page"))
        }
        assertNull(screen.nextStarted())
    }
}
