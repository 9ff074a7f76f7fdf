/*
 * Wraps Google Play fused location requests as suspending calls that return a Point, and adds
 * permission and provider checks for callers. Each request registers a callback, waits for the
 * first update that carries a location, unregisters the callback and resumes the waiting
 * coroutine. getLocationTimeout caps that wait at 1500 ms and returns null when it runs out.
 * Request settings come from property getters that build a new LocationRequest on every read.
 */
package ru.dorsario.dorsario.data.features.location

import android.Manifest
import android.content.Context
import android.content.Context.LOCATION_SERVICE
import android.location.LocationManager
import android.os.Build
import android.os.Looper

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

import ru.dorsario.dorsario.ui.common.ext.hasPermission

@Suppress("MissingPermission")
class FusedLocationDataSource(
    private val context: Context,
) {
    private val fusedLocationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * A fresh request is built on each read, so no instance is shared; the 1000 ms expiration ends
     * the request itself, apart from the 1500 ms coroutine timeout.
     */
    private val locationHighAccuracy: LocationRequest
        get() {
            val locationHighAccuracy = LocationRequest()
            locationHighAccuracy.setExpirationDuration(1000)
            locationHighAccuracy.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            return locationHighAccuracy
        }

    private val locationNetwork: LocationRequest
        get() {
            val locationNetwork = LocationRequest()
            locationNetwork.setExpirationDuration(1000)
            // Low-power priority trades accuracy for a cheaper, quicker fix.
            locationNetwork.priority = LocationRequest.PRIORITY_LOW_POWER
            return locationNetwork
        }

    /**
     * Gives null when no fix arrives within 1500 ms, but still throws when location permissions
     * are missing.
     */
    suspend fun getNetworkTimeout(): Point?  {
        return getLocationTimeout(locationNetwork)
    }

    /**
     * Emits a quick low-power fix first, then a high-accuracy one; the second request waits until
     * the first ends, and a request with no fix before its timeout emits nothing.
     */
    fun getLocation(): Flow<Point> {
        return flow {
            getNetworkTimeout()?.let { emit(it) }
            getLocationTimeout(locationHighAccuracy)?.let { emit(it) }
        }
    }

    /**
     * Checked before every request; GeoLocationDataSource also uses it to choose between a fused
     * and an IP-based lookup.
     */
    fun hasPermissions(): Boolean = context.hasPermission(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    fun hasBackgroundPermissions(): Boolean {
        // Background location is a separate permission only from Android 10 (Q), so earlier
        // versions return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return context.hasPermission(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        }
        return true
    }

    fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(LOCATION_SERVICE) as LocationManager
        // True when either the GPS or the network provider is switched on; permissions are not
        // checked here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    private suspend fun getLocationTimeout(request: LocationRequest): Point? {
        // Only the timeout is turned into null; any other exception, such as the
        // missing-permission one, reaches the caller.
        return withTimeoutOrNull(1500) {
            getLocation(request)
        }
    }

    private suspend fun getLocation(request: LocationRequest): Point {
        // Thrown before any callback is registered, so nothing is left to unregister.
        if (!hasPermissions())
            throw IllegalStateException("no permission")

        return suspendCancellableCoroutine { cont ->
            try {
                val callback = object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult) {
                        val location = result.lastLocation
                        // An update with no lastLocation returns early and keeps the callback
                        // registered, so it waits for the next update.
                        val point = location?.let { l ->
                            Point(latitude = l.latitude, longitude = l.longitude)
                        } ?: return

                        // Unregistering on the first usable point makes each request one-shot.
                        fusedLocationProviderClient.removeLocationUpdates(this)
                        // Skips resuming when the coroutine is no longer active, for example after
                        // the 1500 ms timeout has cancelled it.
                        if (cont.isActive)
                            cont.resume(point)
                    }
                }
                // Updates are delivered on the main looper, so onLocationResult resumes the
                // coroutine from the main thread.
                fusedLocationProviderClient.requestLocationUpdates(
                    request,
                    callback,
                    Looper.getMainLooper()
                )
            } catch (e: SecurityException) {
                // A failure while registering resumes the caller with that exception instead of
                // leaving it suspended until the timeout.
                cont.resumeWithException(e)
            } catch (e: Exception) {
                cont.resumeWithException(e)
            }
        }
    }
}
