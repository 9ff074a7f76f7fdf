/*
 * Application class that owns the Kodein dependency container and runs one-time process setup. The
 * container imports the AndroidX module bound to this application plus the API, data, repository
 * and view-model modules. onCreate then runs in this order: Stetho, the static instance, ThreeTen
 * date-time data, Firebase, the notification channel, Yandex Metrica with activity auto-tracking,
 * and finally WorkManager with its own configuration.
 */
package ru.dorsario.dorsario

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDexApplication
import androidx.work.DelegatingWorkerFactory
import androidx.work.WorkManager
import com.facebook.stetho.Stetho
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import ru.dorsario.dorsario.di.apiModule
import ru.dorsario.dorsario.di.dataModule
import ru.dorsario.dorsario.di.repositoryModule
import ru.dorsario.dorsario.services.AppFirebaseMessagingService
import ru.dorsario.dorsario.ui.viewModelModule

class App : MultiDexApplication(), KodeinAware {
     override val kodein = Kodein {
         import(androidXModule(this@App))
         import(apiModule)
         import(dataModule)
         import(repositoryModule)
         import(viewModelModule)
     }

    override fun onCreate() {
        super.onCreate()
        Stetho.initializeWithDefaults(this)
        // instance is lateinit, so any read of App.instance before this line throws
        // UninitializedPropertyAccessException.
        instance = this

        // init date time
        AndroidThreeTen.init(this)

        FirebaseApp.initializeApp(this)

        // notification channel for oreo
        setupNotificationChannel()

        // Yandex metrica
        val configBuilder = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_metrica_key))
        val config = configBuilder.build()
        YandexMetrica.activate(applicationContext, config)
        YandexMetrica.enableActivityAutoTracking(this)

        // init work manager
        initWorkManager()
    }

    private fun setupNotificationChannel() {
        // Notification channels exist only from API 26; on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Объявления"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // The id is the one used when posting notifications; a new id creates a separate
            // channel and leaves user settings on the old one.
            val channel = NotificationChannel(AppFirebaseMessagingService.CHANNEL_ID, name, importance).apply {
                description = "Уведомления о новых объявлених"
            }
            // Register the channel with the system
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Repeating this on every launch is harmless: for an existing id the system keeps the
            // user's importance choice and only refreshes the name and description.
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun initWorkManager() {
        try {
            val configuration = androidx.work.Configuration
                .Builder()
                .setWorkerFactory(DelegatingWorkerFactory())
                .build()
            // initialize throws if WorkManager was already initialized, for example by its default
            // startup initializer; the catch then only prints the trace, and the earlier
            // configuration stays in effect.
            WorkManager.initialize(this, configuration)
        } catch (ex : Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        lateinit var instance: App
    }
}
