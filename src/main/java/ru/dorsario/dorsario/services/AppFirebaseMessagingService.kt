/*
 * Turns incoming push data messages into one system notification that opens WebActivity.
 * onMessageReceived reads the title, body, offer_id and url keys from the data map and passes
 * them, with the two lazily resolved Kodein dependencies, to the companion's sendNotificationWeb.
 * That function runs in a global coroutine: it reads the sound setting on the IO dispatcher,
 * builds the launch intent, then posts the notification. The message's notification part is only
 * logged, never shown. Every notification uses id 0, so a new message replaces the one before it.
 */
package ru.dorsario.dorsario.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.features.notification.NotificationRepository
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.ui.common.ext.toast
import ru.dorsario.dorsario.ui.web.WebActivity

import timber.log.Timber

class AppFirebaseMessagingService : FirebaseMessagingService(), KodeinAware {

    override val kodein: Kodein by kodein()

    // Looked up without the service as Kodein context, which would also match androidXModule's
    // contexted SharedPreferences beside the data module's.
    private val userDataSource by lazy { direct.instance<UserDataSource>() }
    private val notificationRepository by lazy { direct.instance<NotificationRepository>() }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        userDataSource.authToken

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.e(Gson().toJson(remoteMessage.notification))
        Timber.e(Gson().toJson(remoteMessage.data))

        // A missing key yields null, so a null title or body leaves that text off the
        // notification, and a null offer_id or url is not forwarded.
        sendNotificationWeb(this, remoteMessage.data["title"], remoteMessage.data["body"],remoteMessage.data["offer_id"], remoteMessage.data["url"],notificationRepository, userDataSource)
    }

    private fun showDebugToast(remoteMessage: RemoteMessage) {
        try {
            this.toast("Not ${Gson().toJson(remoteMessage.notification)}, Data ${Gson().toJson(remoteMessage.data)}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * On Android 8 and later a notification channel with this id must exist, or the
         * notification is not shown.
         */
        const val CHANNEL_ID = "fms_channel"
        private const val ON_DELAY = 3000
        private const val OFF_DELAY = 3000
        private const val LIGHT_COLOR = 0xF9CC2C

        fun sendNotificationWeb(
            context: Context,
            title: String?,
            messageBody: String?,
            offerId: String?,
            url: String?,
            notificationRepository: NotificationRepository,
            userDataSource: UserDataSource
        ) {
            GlobalScope.launch {
                val sound = withContext(Dispatchers.IO) {
                    try {
                        // If reading the setting throws, the notification is posted without a
                        // custom sound.
                        notificationRepository.getNotificationSetting()
                    } catch (e: Exception) {
                        false
                    }
                }

                val intent = Intent(context, WebActivity::class.java)
                val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                intent.flags = flags
                // A unique action per call makes each intent unequal to earlier ones, so
                // getActivity with the fixed request code 0 does not hand back an older
                // PendingIntent.
                intent.action = System.currentTimeMillis().toString()

                // offerId and url reach WebActivity only when authorizedWeb is true; otherwise the
                // activity opens with neither extra.
                val authorizedWeb = userDataSource.authorizedWeb
                if (offerId != null && authorizedWeb) {
                    intent.putExtra("offerId", offerId)
                }

                if (url != null && authorizedWeb) {
                    intent.putExtra("url", url)
                }

                // Android 12 and later require an explicit mutability flag. FLAG_ONE_SHOT lets the
                // PendingIntent be sent only once.
                val pendingFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
                } else {
                    PendingIntent.FLAG_ONE_SHOT
                }


                val pendingIntent =
                    PendingIntent.getActivity(context, 0 /* Request code */, intent, pendingFlag)
                // Points at the bundled raw sound file; it is applied only when the sound setting
                // is true.
                val defaultSoundUri = Uri.parse("android.resource://${context.packageName}/${R.raw.calmly}")
                val notificationBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification)
                    .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher_2))
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)


                if (sound){
                    notificationBuilder.setSound(defaultSoundUri)
                }
                notificationBuilder.setLights(LIGHT_COLOR, OFF_DELAY, ON_DELAY)       //Set the desired color for the indicator
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                    // Cancelling id 0 first removes any notification still shown from an earlier
                    // message before the new one is posted under the same id.
                    cancel(0)
                    notify(0, notificationBuilder.build())
                }
            }
    }
    }
}
