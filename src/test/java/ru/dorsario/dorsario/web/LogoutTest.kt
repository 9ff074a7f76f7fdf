package ru.dorsario.dorsario.web

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.webkit.CookieManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.logIn
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    @get:Rule
    val stub = StubServerRule("RU")

    @Before
    fun setUp() = freshWorkManager()

    /**
     * "okh" is the unique work name the location tracker is enqueued under.
     */
    private fun trackerStates() =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("okh").get().map { it.state }

    @Test
    fun deauthResourceEndsTheSession() {
        logIn(stub.server, "ivan@mail.example")
        // An item and all three location permissions make the user tracked, so the tracker gets
        // enqueued.
        stub.server.addItem("ivan@mail.example", "1", "Truck")
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        val auth = inject<AuthRepository>()
        auth.setCookie1("login=ivan")
        val screen = WebScreen().apply { firstUrl() }
        waitUntil { trackerStates() == listOf(WorkInfo.State.ENQUEUED) }
        val cookies = CookieManager.getInstance()
        cookies.setCookie("https://webapp-ru.example/", "sid=abc")

        // An ordinary resource changes nothing; only the deauth URL ends the session.
        screen.loadResource("https://webapp-ru.example/js/app.js")
        assertEquals(listOf(WorkInfo.State.ENQUEUED), trackerStates())
        assertTrue(cookies.hasCookies())

        screen.loadResource("https://webapp-ru.example/deauth")
        // Tracker cancellation and cookie removal are checked at once, while the stored login is
        // cleared later, hence the waitUntil.
        assertEquals(listOf(WorkInfo.State.CANCELLED), trackerStates())
        assertFalse(cookies.hasCookies())
        waitUntil { listOf(auth.getLogin(), auth.getPwd(), auth.getCookie1()).all { it == null } }
    }
}
