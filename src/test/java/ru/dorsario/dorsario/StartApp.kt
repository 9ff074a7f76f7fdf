package ru.dorsario.dorsario

import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.dorsario.dorsario.di.API_URL_PROPERTY
import ru.dorsario.dorsario.stub.StubServer
import ru.dorsario.dorsario.ui.web.WebActivity

/**
 * The README's start command: starts the stub server, then the app as Android starts it, and
 * prints what it did. Left out of the normal test run (see pom.xml).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The country comes from -Dcountry and defaults to RU.
        val server = StubServer.start(System.getProperty("country", "RU"))
        // Set before the activity is built, so the app reads the stub's address at startup.
        System.setProperty(API_URL_PROPERTY, server.url)
        println("Stub server at ${server.url}, country ${server.countryCode}")
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        println("Started ${activity.application.javaClass.simpleName}, then ${activity.javaClass.simpleName}")
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Either the page loads directly, or a country dialog asks first.
        waitUntil { shadowOf(webView).lastLoadedUrl != null || ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.let { list ->
            println("Country dialog shown: ${(0 until list.count).map { list.adapter.getItem(it) }}, choosing 1")
            // Picks the second list entry. Position and id are both 1.
            list.performItemClick(list, 1, 1)
            waitUntil { shadowOf(webView).lastLoadedUrl != null }
        }
        println("WebView loaded ${shadowOf(webView).lastLoadedUrl}")
        // Stopped only after the load is printed, because the web view may still be calling the
        // stub.
        server.stop()
    }
}
