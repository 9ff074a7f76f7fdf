package ru.dorsario.dorsario.background

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.data.features.notification.NotificationRemoteDataSource
import ru.dorsario.dorsario.data.features.notification.NotificationRepository
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.logIn
import ru.dorsario.dorsario.services.AppFirebaseMessagingService
import ru.dorsario.dorsario.ui.main.MainViewModel
import ru.dorsario.dorsario.ui.web.WebActivity
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @get:Rule
    val stub = StubServerRule()

    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun posted(): Notification {
        // Posting is asynchronous; single() then fails if more than one notification was posted.
        waitUntil { notifications.allNotifications.isNotEmpty() }
        return notifications.allNotifications.single()
    }

    @Test
    fun messageBecomesANotificationOpeningTheOffer() = runBlocking {
        logIn(stub.server, "ivan@mail.ru")

        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender")
                .addData("title", "Новый заказ")
                .addData("body", "Москва - Тула")
                .addData("offer_id", "77")
                .addData("url", "https://webapp-ru.example/offer")
                .build()
        )

        val notification = posted()
        assertEquals("fms_channel", notification.channelId)
        assertEquals("Новый заказ", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Москва - Тула", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(R.drawable.notification, notification.smallIcon.resId)
        // The saved intent of the content intent is what tapping the notification opens.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        assertEquals("77", intent.getStringExtra("offerId"))
        assertEquals("https://webapp-ru.example/offer", intent.getStringExtra("url"))
    }

    /** The message is the first thing this fresh process handles: nothing resolved a data source before. */
    @Test
    fun withoutWebLoginTheNotificationOpensNoOffer() {
        // Nothing is logged in, so although the message has offer_id the intent carries no
        // offerId.
        Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("sender").addData("title", "Холодный старт").addData("body", "Навои")
                .addData("offer_id", "77").build()
        )

        val notification = posted()
        assertEquals("Холодный старт", notification.extras.getString(Notification.EXTRA_TITLE))
        assertFalse(shadowOf(notification.contentIntent).savedIntent.hasExtra("offerId"))

        // test(app) should post a notification titled "title"; the wait reads it through posted().
        inject<MainViewModel>().test(app)
        waitUntil { posted().extras.getString(Notification.EXTRA_TITLE) == "title" }
    }

    /**
     * Android 8+ takes a notification's sound from its channel, so on SDK 35 the custom sound's
     * choice is seen in the setting it follows.
     */
    @Test
    fun customSoundFollowsTheServersSoundSetting() = runBlocking {
        val repository = inject<NotificationRepository>()
        assertFalse(repository.getNotificationSetting())
        logIn(stub.server, "ivan@mail.ru")
        // The sound setting stays off both before login and after login with the server's default.
        assertFalse(repository.getNotificationSetting())

        val dataSource = inject<NotificationRemoteDataSource>()
        // Only soundEnabled changes, and no push token is sent; the setting then reads true.
        dataSource.setNotification(dataSource.getNotification().copy(soundEnabled = 1), null)
        assertTrue(repository.getNotificationSetting())
    }
}
