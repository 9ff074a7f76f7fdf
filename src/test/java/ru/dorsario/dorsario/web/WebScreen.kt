package ru.dorsario.dorsario.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.work.testing.WorkManagerTestInitHelper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.ui.web.WebActivity
import ru.dorsario.dorsario.waitUntil

/** WebActivity with WebFragment as the app starts them, driven the way a page would drive them. */
class WebScreen(intent: Intent = Intent(app, WebActivity::class.java)) {
    /**
     * setup() runs create, start and resume, so the fragment and its WebView exist.
     */
    val activity: WebActivity = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    val webView: WebView = activity.findViewById(R.id.webView)
    /**
     * The shadow records loads, clients, history and evaluated scripts for the tests.
     */
    val shadow: ShadowWebView = shadowOf(webView)

    /** Waits for the fragment's first load and returns its URL. */
    fun firstUrl(): String {
        // The first load can follow an asynchronous country lookup, so it is waited for.
        waitUntil { shadow.lastLoadedUrl != null }
        return shadow.lastLoadedUrl!!
    }

    /** The page navigates to [url]; true when the app keeps it out of the WebView. */
    fun navigate(url: String): Boolean = shadow.webViewClient.shouldOverrideUrlLoading(webView, request(url))

    /**
     * Calls the client directly; no page is really loaded.
     */
    fun pageFinished(url: String) = shadow.webViewClient.onPageFinished(webView, url)

    fun loadResource(url: String) = shadow.webViewClient.onLoadResource(webView, url)

    /**
     * Takes the intent off the queue: a second call gives the next one or null.
     */
    fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity
}

fun webIntent(block: Intent.() -> Unit = {}): Intent = Intent(app, WebActivity::class.java).apply(block)

/**
 * A main-frame GET with a user gesture and no redirect, as a tap on a link gives.
 */
private fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders(): Map<String, String> = emptyMap()
}

/** A fresh WorkManager: Robolectric keeps the first one, queue and all, across tests. */
fun freshWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(app)
