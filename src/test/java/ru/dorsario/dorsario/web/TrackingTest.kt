package ru.dorsario.dorsario.web

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.logIn
import ru.dorsario.dorsario.services.LocationTrackerWorker
import ru.dorsario.dorsario.waitUntil

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    @get:Rule
    val stub = StubServerRule("RU")

    @Before
    fun setUp() = freshWorkManager()

    private val contact = "ivan@mail.example"

    private fun tracker() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("okh").get().map { it.state }

    private fun waitForRequest(vararg permissions: String): Int {
        // Stays -1 until a request with exactly the given permissions is seen.
        var code = -1
        waitUntil {
            val request = shadowOf(screen.activity).lastRequestedPermission
            code = request?.requestCode ?: -1
            // List equality: the permissions and their order must both match.
            request?.requestedPermissions?.toList() == permissions.toList()
        }
        return code
    }

    /**
     * Set by startTracked; waitForRequest reads it, so startTracked must run first.
     */
    private lateinit var screen: WebScreen

    /**
     * A logged-in user with an item is tracked; only the given permissions are granted.
     */
    private fun startTracked(vararg granted: String) {
        logIn(stub.server, contact)
        stub.server.addItem(contact, "1", "Truck")
        shadowOf(app).grantPermissions(*granted)
        screen = WebScreen().apply { firstUrl() }
    }

    @Test
    fun trackedUserStartsTheTrackerAndSendsThePushToken() {
        startTracked(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        waitUntil { tracker() == listOf(State.ENQUEUED) }
        waitUntil { stub.server.pushToken(contact) != null }
        // The token sent to the server is the current Firebase token.
        assertEquals(FirebaseMessaging.getInstance().token.result, stub.server.pushToken(contact))
        // With all location granted, notifications are still asked for, on their own.
        waitForRequest(POST_NOTIFICATIONS)
    }

    @Test
    fun untrackedUserCancelsTheTracker() {
        logIn(stub.server, contact)
        // Started directly for a user without an item; opening the screen must cancel it.
        LocationTrackerWorker.start(app)
        waitUntil { tracker() == listOf(State.ENQUEUED) }
        WebScreen().firstUrl()
        waitUntil { tracker() == listOf(State.CANCELLED) }
    }

    @Test
    fun missingBackgroundLocationIsAskedForBeforeTracking() {
        startTracked(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS)
        val code = waitForRequest(ACCESS_BACKGROUND_LOCATION)
        // Nothing is enqueued until background location is granted.
        assertTrue(tracker().isEmpty())
        screen.activity.onRequestPermissionsResult(code, arrayOf(ACCESS_BACKGROUND_LOCATION), intArrayOf(PERMISSION_GRANTED))
        waitUntil { tracker() == listOf(State.ENQUEUED) }
    }

    @Test
    fun missingLocationIsAskedForThenBackgroundLocation() {
        startTracked()
        // Notifications and foreground location are asked for together; background location only
        // afterwards.
        val code = waitForRequest(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        screen.activity.onRequestPermissionsResult(code,
            arrayOf(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
            intArrayOf(PERMISSION_DENIED, PERMISSION_GRANTED, PERMISSION_GRANTED))
        waitForRequest(ACCESS_BACKGROUND_LOCATION)
        assertTrue(tracker().isEmpty())
    }
}
