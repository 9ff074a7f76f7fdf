/*
 * Stores the selected tracker item id in UserDataSource and reads or posts tracker items through
 * LocationTrackerApi with the stored auth token. getCurrentItem combines both by looking up the
 * stored id in the fetched list.
 */
package ru.dorsario.dorsario.data.features.location

import ru.dorsario.dorsario.data.base.SimpleResponse
import ru.dorsario.dorsario.data.features.location.entity.LocationTrackerEntity
import ru.dorsario.dorsario.data.features.user.UserDataSource

class LocationTrackerDataSource(
    private val userDataSource: UserDataSource,
    private val api: LocationTrackerApi
) {

    suspend fun getCurrentItemId(): String? {
        return userDataSource.geolocationItem
    }

    fun setCurrentItem(id: String?) {
        userDataSource.geolocationItem = id
    }

    suspend fun getCurrentItem(): LocationTrackerEntity? {
        // With no item selected this returns null without a network call, and an id missing from
        // the fetched list also gives null.
        val id: String = userDataSource.geolocationItem ?: return null
        return getItems().firstOrNull { it.id == id }
    }

    suspend fun postLocation(id: String, lat: Double, ln: Double): SimpleResponse {

        return api.setGeolocationItem(userDataSource.authToken, id, lat, ln)
    }

    suspend fun getItems(): List<LocationTrackerEntity> {
        val token = userDataSource.authToken
        // With no token the API is not called; a null results field also ends up as an empty list.
        return (if (token == null) null else api.getGeolocationItems(token = token).results) ?: emptyList()
    }
}
