/*
 * Checks and requests permissions for a fragment: location, background location on Android 10+,
 * and notification posting on Android 13+. On those versions the checks go through the fragment's
 * context and treat a detached fragment as lacking the permission. The request path asks through
 * Dexter and runs granted on success. Otherwise it shows a snackbar whose OK action either asks
 * again or, after a permanent denial, opens the app's system settings page, the same page
 * startSettings opens directly.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.content.Intent
import android.content.Intent.CATEGORY_DEFAULT
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import ru.dorsario.dorsario.R

@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.hasPermissions() = context?.hasPermission(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION) == true

@Suppress("NOTHING_TO_INLINE")
inline fun Fragment.hasBackgroundPermissions(): Boolean {
    // Below Q background location has no separate grant, so this returns true; on Q+ a null
    // context gives false.
    if (SDK_INT >= Build.VERSION_CODES.Q && context?.hasPermission(ACCESS_BACKGROUND_LOCATION) != true) return false
    return true
}

@Suppress("NOTHING_TO_INLINE")
fun Fragment.noPostPermissions(): Boolean {
    // The sense is inverted: true means notifications are not allowed, and below API 33 the result
    // is always false.
    if (SDK_INT >= Build.VERSION_CODES.TIRAMISU && context?.hasPermission(POST_NOTIFICATIONS) != true) return true
    return false
}

fun Fragment.requestLocationPermission(granted: () -> Unit) {
    // Without a view there is no snackbar anchor, so nothing is requested.
    val view = view ?: return
    Dexter.withActivity(requireActivity())
        .withPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        .withListener(object : BaseMultiplePermissionsListener() {
            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                if (report.areAllPermissionsGranted()) {
                    granted()
                } else {
                    // Only the first denied response decides whether the OK action retries or
                    // opens settings.
                    val permanentlyDenied = report.deniedPermissionResponses.first().isPermanentlyDenied

                    Snackbar.make(view, R.string.location_permission, Snackbar.LENGTH_LONG).setAction(android.R.string.ok) {
                        // A retry recurses with the same callback, so each denial shows a new
                        // snackbar.
                        if (!permanentlyDenied) requestLocationPermission(granted)
                        else {
                            // The view is read again at click time because the fragment may have
                            // lost it, and in that case the click does nothing.
                            val context = this@requestLocationPermission.view?.context ?: return@setAction
                            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}")).apply {
                                addCategory(CATEGORY_DEFAULT)
                                // This assignment replaces any earlier flags.
                                flags = FLAG_ACTIVITY_NEW_TASK
                            }
                            context.startActivity(intent)
                        }

                    }.show()
                }
            }
        }).onSameThread().check()
}

fun Fragment.startSettings() {
    view?.let { view ->
        val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${view.context.packageName}")).apply {
            addCategory(CATEGORY_DEFAULT)
            flags = FLAG_ACTIVITY_NEW_TASK
        }
        view.context.startActivity(intent)
    }
}
