package ru.dorsario.dorsario.web

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @get:Rule
    val stub = StubServerRule("RU")

    @Before
    fun forgetFileProviderRoots() {
        // FileProvider caches its roots statically, and each Robolectric test has other app dirs
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /** What the page's file input receives; "unanswered" until the app answers. */
    private class Page : ValueCallback<Array<Uri>> {
        /**
         * "unanswered" tells a callback never called apart from one called with null.
         */
        var answer: Any? = "unanswered"
        override fun onReceiveValue(value: Array<Uri>?) {
            answer = value
        }
    }

    /**
     * The app's answer: true when it started a chooser and will answer the page later.
     */
    private fun WebScreen.chooseFile(page: Page): Boolean =
        shadow.webChromeClient.onShowFileChooser(webView, page, null)

    private fun WebScreen.answer(resultCode: Int, data: Intent?) {
        // Takes the started chooser off the queue and delivers the result to the activity for it.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(chooser, resultCode, data)
    }

    private fun installCamera() {
        // A camera app so ACTION_IMAGE_CAPTURE resolves; implicit activity intents only match
        // filters with CATEGORY_DEFAULT.
        val camera = ComponentName("com.example.camera", "com.example.camera.Capture")
        shadowOf(app.packageManager).run {
            addActivityIfNotPresent(camera)
            addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
    }

    @Test
    fun cameraPhotoReachesThePage() {
        installCamera()
        val screen = WebScreen().apply { firstUrl() }
        val page = Page()
        assertTrue(screen.chooseFile(page))

        // Peeked, not taken, so answer() can still take it.
        val chooser = shadowOf(screen.activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val picker = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("image/*", picker.type)
        // The camera is offered beside the picker only when one is installed; there is exactly one
        // here.
        val capture = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo goes to a file behind the app's FileProvider.
        assertEquals("ru.dorsario.dorsario.fileprovider", photo.authority)

        // The camera returns no data, so the page gets the photo URI made before it started.
        screen.answer(Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(photo), page.answer as Array<*>)
    }

    @Test
    fun withoutCameraThePickedFileReachesThePage() {
        val screen = WebScreen().apply { firstUrl() }
        val page = Page()
        assertTrue(screen.chooseFile(page))
        val chooser = shadowOf(screen.activity).peekNextStartedActivityForResult().intent
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.size)

        val picked = Uri.parse("content://com.example.files/doc/7")
        screen.answer(Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), page.answer as Array<*>)
    }

    @Test
    fun cancelledOrReplacedChooserAnswersNull() {
        val screen = WebScreen().apply { firstUrl() }
        val first = Page()
        screen.chooseFile(first)
        // Takes the first chooser so the second call's chooser is the next one.
        shadowOf(screen.activity).nextStartedActivityForResult
        val second = Page()
        screen.chooseFile(second)
        // A new chooser answers the pending page with null before taking over.
        assertNull(first.answer)
        assertEquals("unanswered", second.answer)

        // Cancelling answers null instead of leaving the page waiting.
        screen.answer(Activity.RESULT_CANCELED, null)
        assertNull(second.answer)
    }

    @Test
    fun withNoAppToChooseTheChooserIsRefused() {
        val screen = WebScreen().apply { firstUrl() }
        shadowOf(app).checkActivities(true)
        val page = Page()
        // With nothing to pick with, the app refuses, shows a toast and leaves the page
        // unanswered.
        assertFalse(screen.chooseFile(page))
        assertEquals("Невозможно выбрать файл", ShadowToast.getTextOfLatestToast())
        assertEquals("unanswered", page.answer)
    }
}
