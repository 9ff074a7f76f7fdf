package ru.dorsario.dorsario.background

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.LoginParams
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.logIn
import ru.dorsario.dorsario.services.LocationTrackerWorker
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class LocationTrackerWorkerTest {

    @get:Rule
    val stub = StubServerRule()

    private fun loginWithItems() {
        logIn(stub.server, "ivan@mail.ru")
        stub.server.addItem("ivan@mail.ru", "t1", "Газель")
        stub.server.addItem("ivan@mail.ru", "t2", "Фура")
    }

    /**
     * The worker is built directly, so doWork runs at once without WorkManager scheduling.
     */
    private fun worker() = TestListenableWorkerBuilder<LocationTrackerWorker>(app).build()

    @Test
    fun withoutLocationPermissionTheIpPointIsPostedForEachItem() = runBlocking {
        loginWithItems()
        stub.server.lat = 43.2
        stub.server.lon = 76.9

        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertEquals(listOf(43.2 to 76.9), stub.server.locations("t1"))
        assertEquals(listOf(43.2 to 76.9), stub.server.locations("t2"))
    }

    @Test
    fun withLocationPermissionTheFusedPointIsPostedAndNoFixPostsNothing() {
        loginWithItems()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // With permission but no fix the worker still succeeds and posts nothing; the timeout
        // turns a hung fix wait into a failure.
        assertEquals(ListenableWorker.Result.success(), runBlocking { withTimeout(10_000) { worker().doWork() } })
        assertTrue(stub.server.locations("t1").isEmpty())

        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 59.9
            longitude = 30.3
        }

        // doWork runs on IO so this thread can keep feeding fixes; the fix is repeated because the
        // worker may start listening after the first one.
        val result = GlobalScope.async(Dispatchers.IO) { worker().doWork() }
        waitUntil {
            locationManager.simulateLocation(fix)
            result.isCompleted
        }

        assertEquals(ListenableWorker.Result.success(), result.getCompleted())
        assertEquals(listOf(59.9 to 30.3), stub.server.locations("t1"))
    }

    @Test
    fun withoutTokenNothingIsPostedAndAFailingServerFails() = runBlocking {
        // The user has an item but the app never logged in, so there is no token and nothing is
        // posted.
        stub.server.addUser("ivan@mail.ru", "Иван", "secret")
        stub.server.addItem("ivan@mail.ru", "t1", "Газель")
        assertEquals(ListenableWorker.Result.success(), worker().doWork())
        assertTrue(stub.server.locations("t1").isEmpty())

        inject<AuthRepository>().login(LoginParams("ivan@mail.ru", "secret"))
        // Once logged in, a stopped server makes the post fail and the worker reports failure.
        stub.server.stop()
        assertEquals(ListenableWorker.Result.failure(), worker().doWork())
    }

    @Test
    fun startSchedulesOneUniquePeriodicWorkAndCancelRemovesIt() {
        val workManager = WorkManager.getInstance(app)

        LocationTrackerWorker.start(app)
        // Both starts use the unique name TAG, so a second start must not add a second periodic
        // work.
        LocationTrackerWorker.start(app)
        val scheduled = workManager.getWorkInfosForUniqueWork(LocationTrackerWorker.TAG).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
        assertEquals(1, scheduled.size)
        assertTrue(scheduled.single().periodicityInfo != null)

        LocationTrackerWorker.cancel(app)
        assertTrue(workManager.getWorkInfosForUniqueWork(LocationTrackerWorker.TAG).get().all { it.state == WorkInfo.State.CANCELLED })
    }
}
