package ru.dorsario.dorsario.web

import android.view.View
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.logIn

@RunWith(RobolectricTestRunner::class)
class AutoLoginTest {

    @get:Rule
    val stub = StubServerRule("KZ")

    /**
     * The intent carries auth=true, as a start straight after the native login screen does.
     */
    private fun afterNativeLogin() = WebScreen(webIntent { putExtra("auth", true) })

    @Test
    fun emailLoginSignsInOnTheEmailLoginPage() {
        logIn(stub.server, "ivan@mail.example")
        val screen = afterNativeLogin()
        val cover = screen.activity.findViewById<View>(R.id.viewBg)
        assertEquals("https://webapp-kz.example/apploginemail", screen.firstUrl())
        screen.pageFinished("https://webapp-kz.example/apploginemail")
        // The login script is evaluated on the main looper, so lastEvaluatedJavascript is only set
        // once it is idled.
        ShadowLooper.idleMainLooper()
        val js = screen.shadow.lastEvaluatedJavascript
        assertTrue(js, js.contains("getElementById(\"login\").value = \"ivan@mail.example\""))
        // The quote in the stored password must reach the script escaped as \" inside the
        // JavaScript string.
        assertTrue(js, js.contains("getElementById(\"password\").value = \"pa\\\"ss\""))
        // The viewBg cover hides the page while the script logs in, and goes only once the cabinet
        // page finishes.
        assertEquals(View.VISIBLE, cover.visibility)
        screen.pageFinished("https://webapp-kz.example/cab")
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun phoneLoginSignsInOnThePhoneLoginPage() {
        // A phone number login opens applogintel and fills auth_phone instead of login and
        // password.
        logIn(stub.server, "79001234567")
        val screen = afterNativeLogin()
        assertEquals("https://webapp-kz.example/applogintel", screen.firstUrl())
        screen.pageFinished("https://webapp-kz.example/applogintel")
        ShadowLooper.idleMainLooper()
        val js = screen.shadow.lastEvaluatedJavascript
        assertTrue(js, js.contains("getElementById(\"auth_phone\").value = \"79001234567\""))
    }

    @Test
    fun withoutStoredLoginNoScriptRuns() {
        val screen = afterNativeLogin()
        // The phone login page still opens without a stored login; only the script is skipped.
        assertEquals("https://webapp-kz.example/applogintel", screen.firstUrl())
        screen.pageFinished("https://webapp-kz.example/applogintel")
        ShadowLooper.idleMainLooper()
        assertNull(screen.shadow.lastEvaluatedJavascript)
    }
}
