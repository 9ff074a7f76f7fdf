package ru.dorsario.dorsario.auth

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.app
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.ui.base.BaseHostActivity
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldView
import ru.dorsario.dorsario.ui.web.WebActivity
import ru.dorsario.dorsario.waitUntil

// Steps shared by the auth screen tests.

fun grantLocation() =
    shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)

/**
 * InputFieldView wraps the EditText; type and text reach into it.
 */
fun Activity.field(id: Int): InputFieldView = findViewById(id)

/**
 * setText fires the field's watchers as typing would, so formatting and validation run.
 */
fun Activity.type(id: Int, text: String) = field(id).editText.setText(text)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Clicks the view and lets the main looper deliver what the click posted. */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    // Without idling, anything the click posts, such as navigation or errors, would not be visible
    // yet.
    ShadowLooper.idleMainLooper()
}

/** The error text shown under the field, or null while it is hidden. */
fun InputFieldView.shownError(): String? =
    findViewById<TextView>(R.id.errorView).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

fun BaseHostActivity.destination(): Int? = navController.currentDestination?.id

val Activity.toolbarTitle: String get() = text(R.id.toolbarTitleView)

/** Runs the main looper's tasks one at a time until the condition holds, so passing states can be seen. */
fun runTasksUntil(condition: () -> Boolean) {
    // Fails after 10 000 ms.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not reached" }
        // Unlike idleMainLooper, this stops after each task, so a passing state such as a visible
        // progress bar can be caught.
        shadowOf(Looper.getMainLooper()).runOneTask()
        Thread.sleep(5)
    }
}

/** Waits for the screen to ask for exactly these location permissions, then answers. */
fun Activity.answerLocationRequest(asked: Set<String>, grant: Boolean) {
    // A notification permission may be requested in the same call and is ignored in the
    // comparison.
    waitUntil { shadowOf(this).lastRequestedPermission?.requestedPermissions?.toSet()?.minus(POST_NOTIFICATIONS) == asked }
    val request = shadowOf(this).lastRequestedPermission
    val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    // Every requested permission gets the same answer.
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
}

fun Activity.snackbarText(): String {
    // The snackbar's text view exists in the decor view only once the snackbar is shown, hence the
    // wait.
    val id = com.google.android.material.R.id.snackbar_text
    waitUntil { window.decorView.findViewById<TextView>(id) != null }
    return window.decorView.findViewById<TextView>(id).text.toString()
}

/** Waits for restartWebApp: WebActivity with auth=true on a cleared task. */
fun Activity.assertRestartedWebApp() {
    // peek leaves the intent in place, so nextStartedActivity below still returns it.
    waitUntil { shadowOf(this).peekNextStartedActivity() != null }
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(WebActivity::class.java.name, intent.component?.className)
    assertTrue(intent.getBooleanExtra("auth", false))
    // Only the clear-task bit is checked, so other flags may also be set.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
}

fun assertSession(login: String, password: String) {
    val user = inject<UserDataSource>()
    // Both the native and the web sessions must be marked as authorized.
    assertTrue(user.authorized && user.authorizedWeb)
    assertEquals(login to password, user.webLogin to user.webPwd)
}
