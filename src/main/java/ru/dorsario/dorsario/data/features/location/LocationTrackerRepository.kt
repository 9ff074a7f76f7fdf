/*
 * Passes calls through to LocationTrackerDataSource, running postLocation and getCurrentId on the
 * IO dispatcher while selectItem and getItems call straight through.
 */
package ru.dorsario.dorsario.data.features.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.dorsario.dorsario.data.base.SimpleResponse
import ru.dorsario.dorsario.data.features.location.entity.LocationTrackerEntity

class LocationTrackerRepository(
    private val geolocationDataSource: LocationTrackerDataSource
) {
    suspend fun postLocation(id: String, lat: Double, ln: Double): SimpleResponse = withContext(Dispatchers.IO) {

        geolocationDataSource.postLocation(id, lat, ln)
    }

    /**
     * Not suspending, so the selection is written to UserDataSource on the calling thread.
     */
    fun selectItem(id: String?) {
        geolocationDataSource.setCurrentItem(id)
    }

    suspend fun getCurrentId(): String? = withContext(Dispatchers.IO) {
        geolocationDataSource.getCurrentItemId()
    }

    /**
     * Not wrapped in withContext, so it runs in the caller's coroutine context.
     */
    suspend fun getItems(): List<LocationTrackerEntity> {
        return geolocationDataSource.getItems()
    }

}
