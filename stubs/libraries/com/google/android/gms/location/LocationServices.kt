/*
 * Stand-in for Play services' LocationServices entry point; see FusedLocationProviderClient.kt.
 */
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
