package ru.dorsario.dorsario.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.androidXModule
import org.kodein.di.generic.instance
import ru.dorsario.dorsario.App
import ru.dorsario.dorsario.data.features.location.GeoLocationRepository
import ru.dorsario.dorsario.data.features.location.LocationTrackerRepository
import ru.dorsario.dorsario.di.apiModule
import ru.dorsario.dorsario.di.dataModule
import ru.dorsario.dorsario.di.repositoryModule
import ru.dorsario.dorsario.ui.viewModelModule
import timber.log.Timber
import java.util.concurrent.TimeUnit

class LocationTrackerWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams), KodeinAware {

    /**
     * The graph is built lazily on first use inside doWork, and the cast requires the application
     * context to be App.
     */
    override val kodein by Kodein.lazy {
        import(androidXModule(context.applicationContext as App))
        import(apiModule)
        import(dataModule)
        import(repositoryModule)
        import(viewModelModule)
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Timber.tag(TAG).d("start worker")
            try {
                val locationTrackerRepository by instance<LocationTrackerRepository>()
                val geoLocationRepository by instance<GeoLocationRepository>()
                // With no location point there is nothing to send; this counts as success so
                // WorkManager waits for the next period instead of retrying.
                val locationPoint = geoLocationRepository.getLocationPoint() ?: return@withContext Result.success()

                Timber.tag(TAG).d("start check for $locationPoint")

                // Every item gets the same single location point, so one reading is taken per run.
                locationTrackerRepository.getItems().forEach {
                    val id = it.id
                    Timber.tag(TAG).d("send loc for for $id")
                    locationTrackerRepository.postLocation(id, lat = locationPoint.latitude, ln = locationPoint.longitude)
                }
                Result.success()
            } catch (t: Exception) {
                Timber.e(t)
                Result.failure()
            }
        }
    }

    companion object {
        const val TAG = "okh"

        fun start(context: Context?) {
            if (context == null) return
            val myConstraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Fifteen minutes is the shortest interval WorkManager allows for periodic work.
            val request = PeriodicWorkRequest.Builder(LocationTrackerWorker::class.java, 15, TimeUnit.MINUTES)
                .setConstraints(myConstraints).addTag(TAG).build()
            // REPLACE cancels any pending instance of this unique work and enqueues the new
            // request, so repeated start calls keep one schedule keyed by TAG rather than stacking
            // duplicates.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(TAG, ExistingPeriodicWorkPolicy.REPLACE, request)
        }

        fun cancel(context: Context?) {
            if (context == null) return
            // Cancels by tag, which also matches the unique work name used in start.
            WorkManager.getInstance(context).cancelAllWorkByTag(TAG)
        }
    }
}
