package ru.dorsario.dorsario.web

import com.yandex.metrica.YandexMetrica
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.waitUntil
import java.util.Collections

/** Records the events the app reports to Yandex Metrica. */
@Implements(YandexMetrica::class)
class ShadowYandexMetrica {
    companion object {
        /**
         * Synchronized because the app may report from another thread while the test's waitUntil
         * polls the list.
         */
        val events: MutableList<String> = Collections.synchronizedList(mutableListOf())

        @JvmStatic
        @Implementation
        fun reportEvent(eventName: String) {
            events += eventName
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowYandexMetrica::class])
class AnalyticsTest {

    @get:Rule
    val stub = StubServerRule("RU")

    @Test
    fun pagePatternsReportTheirEvents() {
        ShadowYandexMetrica.events.clear()
        val screen = WebScreen().apply { firstUrl() }
        val expected = listOf(
            "https://webapp-ru.example/ts/42" to "reach_payment",
            "https://webapp-ru.example/add/" to "add_vehicle",
            "https://webapp-ru.example/reglogin/add/" to "add_vehicle",
            "https://webapp-ru.example/reglogin/" to "reg_successful",
            "https://webapp-ru.example/offer/7" to null
        )
        for ((url, event) in expected) {
            // Cleared per URL so each assertion sees only the events of that one navigation.
            ShadowYandexMetrica.events.clear()
            screen.navigate(url)
            // Gives a page that expects no event time to report a wrong one, since waitUntil
            // returns at once when event is null.
            Thread.sleep(200)
            waitUntil { ShadowYandexMetrica.events.isNotEmpty() || event == null }
            // The URL is the failure message; a null event expects an empty list.
            assertEquals(url, listOfNotNull(event), ShadowYandexMetrica.events.toList())
        }
    }
}
