/*
 * Turns a place's country, region, city and optional address into a comma-joined search string and
 * a map zoom level. The zoom level is set by the most specific non-null field.
 */
package ru.dorsario.dorsario.data.features.location

data class LocationParams(
    val country: String?,
    val region: String?,
    val city: String?,
    val address: String? = null
) {

    fun buildSearch(): String {
        val list = mutableListOf<String>()

        country?.let { list.add(it) }
        // Removes the region word and then adds the short prefix, so "Московская область" becomes
        // "обл. Московская". A region that held only that word is dropped, while the country is
        // added even when blank.
        region?.replace(REGION, "")?.trim()?.takeIf { it.isNotBlank() }?.let { list.add("$REGION_SUFFIX $it") }
        city?.takeIf { it.isNotBlank() }?.let { list.add("$CITY_SUFFIX $it") }
        address?.takeIf { it.isNotBlank() }?.let { list.add(it) }

        return list.joinToString(", ")
    }

    fun zoomValue(): Float {
        return when {
            // These are null checks only, so a blank address still gives 16f.
            address != null -> ZOOM_ADDRESS
            city != null -> ZOOM_CITY
            region != null -> ZOOM_REGION
            else -> ZOOM_COUNTRY
        }
    }

    companion object {
        const val ZOOM_ADDRESS = 16f
        const val ZOOM_CITY = 10f
        const val ZOOM_REGION = 8f
        const val ZOOM_COUNTRY = 4f

        const val CITY_SUFFIX = "г."
        const val REGION_SUFFIX = "обл."
        const val REGION = "область"
    }
}
