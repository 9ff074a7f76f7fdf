/*
 * Publishes whether the device has a usable network as a LiveData boolean. When an observer
 * becomes active, it first posts the current state. It then registers a network callback: the
 * default-network callback on Android N and later, or otherwise a request covering cellular and
 * Wi-Fi transports. The callback posts false on loss and re-checks availability on gain.
 * onInactive unregisters the callback built most recently, so onActive must have run first.
 */
package ru.dorsario.dorsario.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.lifecycle.LiveData

class ConnectionLiveData(val context: Context) : LiveData<Boolean>() {
    //region Properties
    private lateinit var connectivityManagerCallback: ConnectivityManager.NetworkCallback
    private var connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    //endregion Properties

    //region LiveData overides
    override fun onActive() {
        super.onActive()
        updateConnection()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager.registerDefaultNetworkCallback(getConnectivityManagerCallback())
        } else {
            lollipopNetworkAvailableRequest()
        }
    }

    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(connectivityManagerCallback)
    }
    //endregion LiveData overides

    //region Connectivity Manager Callback
    private fun lollipopNetworkAvailableRequest() {
        val builder = NetworkRequest.Builder()
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        connectivityManager.registerNetworkCallback(
            builder.build(),
            getConnectivityManagerCallback()
        )
    }

    private fun getConnectivityManagerCallback(): ConnectivityManager.NetworkCallback {
        // Each call replaces the stored callback, so the last one registered is the one onInactive
        // unregisters.
        connectivityManagerCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onLost(network: Network) {
                postValue(false)
            }

            override fun onAvailable(network: Network) {
                // Re-checks instead of posting true, so on M and later a network that is not yet
                // validated still reports false.
                postValue(isNetworkAvailable())
            }
        }
        return connectivityManagerCallback
    }

    //endregion Connectivity Manager Callback

    //region Updates

    private fun updateConnection() {
        postValue(isNetworkAvailable())
    }
    //endregion Updates

    private fun isNetworkAvailable(): Boolean {
        var result = false
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(
                    connectivityManager.activeNetwork
                )
                // VALIDATED means the system confirmed internet reachability, not merely that a
                // network is attached.
                result = networkCapabilities != null &&
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                result = if (networkInfo == null) {
                    false
                } else {
                    networkInfo.isConnectedOrConnecting
                }
            }
        } catch (e: Exception) {
            // Any exception leaves result false, so failures report as disconnected.
            e.printStackTrace()
        }
        return result
    }
}
