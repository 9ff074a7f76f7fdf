package ru.dorsario.dorsario

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.ui.web.WebActivity
import ru.dorsario.dorsario.ui.web.WebFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * The stub answers for country "KZ", so the web view must load the KZ address.
     */
    @get:Rule
    val stub = StubServerRule("KZ")

    @Test
    fun launcherRunsUnderAppAndShowsWebFragment() {
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()

        // App's startup is what creates the notification channel and WorkManager checked below.
        assertEquals(App::class.java, activity.application.javaClass)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel("fms_channel"))
        assertNotNull(WorkManager.getInstance(app))
        // The nav host's primary navigation fragment is the destination currently shown.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment
        assertTrue(fragment is WebFragment)
        val webView = fragment!!.requireView().findViewById<WebView>(R.id.webView)
        // The URL is loaded after background work, so the test waits instead of asserting at once.
        waitUntil { shadowOf(webView).lastLoadedUrl != null }
        assertEquals("https://webapp-kz.example/", shadowOf(webView).lastLoadedUrl)
    }
}
