/*
 * Holds location response data; toPoint pairs lat and lon into a Point and toCountry returns the
 * nullable code.
 */
package ru.dorsario.dorsario.data.features.location.entity

import ru.dorsario.dorsario.data.features.location.Point

data class IpApiLocationResponse(
    val lat: Double,
    val lon: Double,
    val countryCode: String?
) {
    fun toPoint() = Point(lat, lon)

    fun toCountry() = countryCode
}
