/*
 * Tracker item with an id and a name, plus a named list type for it.
 */
package ru.dorsario.dorsario.data.features.location.entity

import java.util.ArrayList

data class LocationTrackerEntity(
    val id: String,
    val name: String,
) {
    class List : ArrayList<LocationTrackerEntity>()
}
