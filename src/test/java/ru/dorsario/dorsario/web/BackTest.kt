package ru.dorsario.dorsario.web

import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule

@RunWith(RobolectricTestRunner::class)
class BackTest {

    @get:Rule
    val stub = StubServerRule("RU")

    @Test
    fun backWalksTheWebHistoryThenLeaves() {
        val screen = WebScreen()
        // History holds the first URL and then offer, so the first back returns to the first URL.
        screen.shadow.pushEntryToHistory(screen.firstUrl())
        screen.shadow.pushEntryToHistory("https://webapp-ru.example/offer")
        val back = screen.activity.onBackPressedDispatcher

        back.onBackPressed()
        assertEquals(1, screen.shadow.goBackInvocations)
        assertEquals("https://webapp-ru.example/", screen.webView.url)
        assertFalse(screen.activity.isFinishing)

        back.onBackPressed()
        // Still 1: with no history left, back finishes the activity instead of calling goBack.
        assertEquals(1, screen.shadow.goBackInvocations)
        assertTrue(screen.activity.isFinishing)
    }
}
