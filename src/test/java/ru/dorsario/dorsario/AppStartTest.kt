package ru.dorsario.dorsario

import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dorsario.dorsario.ui.web.WebActivity
import ru.dorsario.dorsario.ui.web.WebFragment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherShowsWebFragment() {
        val activity = Robolectric.buildActivity(WebActivity::class.java).setup().get()
        assertEquals(App::class.java, activity.application.javaClass)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val fragment = host.childFragmentManager.primaryNavigationFragment
        assert(fragment is WebFragment)
        assertNotNull(fragment!!.requireView().findViewById<WebView>(R.id.webView))
        ShadowLooper.idleMainLooper()
        println(shadowOf(fragment.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
