/*
 * Small helpers for user messages: a snackbar on a fragment's view, alert dialogs built and shown
 * at once on a Context, and toasts reachable from a Context, Fragment or View. The Fragment and
 * View variants do nothing when their view, activity or context is null.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

fun Fragment.showSnackBar(message: String, length: Int = Snackbar.LENGTH_LONG) {
    view?.let { Snackbar.make(it, message, length).show() }
}

/**
 * Returns the shown dialog, and the callback runs however the dialog closes because it is attached
 * as a dismiss listener.
 */
fun Context.showAlert(message: String, title: String? = null, doOnDismiss: (() -> Unit)? = null) = AlertDialog.Builder(this)
    .setMessage(message)
    .setTitle(title)
    .setOnDismissListener { doOnDismiss?.invoke() }
    .show()

fun Context.showAlertBtn(message: String, doOnClick: (() -> Unit)? = null) = AlertDialog.Builder(this)
    .setMessage(message)
    .setPositiveButton(android.R.string.ok) { _, _ -> doOnClick?.invoke() }
    .show()

/**
 * Null yes and no fall back to the platform OK and Cancel strings, and the negative button only
 * closes the dialog.
 */
fun Context.showAlertTwoBtn(message: String,
                            @StringRes yes: Int? = null,
                            @StringRes no: Int? = null,
                            doOnClick: (() -> Unit)? = null) = AlertDialog.Builder(this)
    .setMessage(message)
    .setNegativeButton(no ?: android.R.string.cancel) { _, _ -> }
    .setPositiveButton(yes ?: android.R.string.ok) { _, _ -> doOnClick?.invoke() }
    .show()


fun Context.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

fun Fragment.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    activity?.toast(message, length)
}

fun View.toast(message: String, length: Int = Toast.LENGTH_SHORT) {
    context?.toast(message, length)
}
