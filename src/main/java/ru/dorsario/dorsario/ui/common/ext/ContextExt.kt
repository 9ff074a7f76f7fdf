/*
 * Launches outside activities for links, dialing and email, logging through Timber and showing a
 * toast when no app handles the intent. It also checks that every listed permission is granted.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.ContextCompat
import timber.log.Timber

fun Context.openLink(link: String?) {
    try {
        // A null link has nothing to open.
        val uri = Uri.parse(link?.let { if (!it.startsWith("http")) "https://$it" else it } ?: return)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        Timber.e(e)
        toast("Unable to open: $link")
    }
}

fun Context.call(phone: String) {
    try {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call is placed and no
        // call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phone")
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Timber.e(e)
        toast("Unable to call: $phone")
    }
}

fun Context.email(email: String) {
    try {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$email")
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Timber.e(e)
        toast("Unable to mail: $email")
    }
}

/**
 * With no permissions passed, all on the empty list yields true.
 */
fun Context.hasPermission(vararg permission: String) = permission.map { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }.all { it }
