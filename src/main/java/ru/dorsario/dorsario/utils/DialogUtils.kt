/*
 * Shows a titled dialog listing the countries string array, and the optional listener receives the
 * tapped item's index.
 */
package ru.dorsario.dorsario.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import ru.dorsario.dorsario.R

fun Context.showDialogCountry(listener: DialogInterface.OnClickListener? = null) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.country_title)
        builder.setItems(R.array.countries, listener)
        builder.create().show()
    }
