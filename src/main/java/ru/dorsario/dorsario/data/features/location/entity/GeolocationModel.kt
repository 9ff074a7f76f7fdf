/*
 * Parcelable UI model pairing an optional id with a display name, built from a
 * LocationTrackerEntity by Mapper.
 */
package ru.dorsario.dorsario.data.features.location.entity

import kotlinx.parcelize.Parcelize
import ru.dorsario.dorsario.ui.base.INameModel

@Parcelize
data class GeolocationModel(
    val id: String?,
    override val name: String,
): INameModel {

    companion object {
        /**
         * Gives a model with a null id and an empty name.
         */
        fun default() = GeolocationModel(null, "")
    }

    object Mapper : ru.dorsario.dorsario.ui.common.Mapper<LocationTrackerEntity, GeolocationModel> {
        override fun map(e: LocationTrackerEntity): GeolocationModel = GeolocationModel(
            id = e.id,
            name = e.name
        )

    }
}
