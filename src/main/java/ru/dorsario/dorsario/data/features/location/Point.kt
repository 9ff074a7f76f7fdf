package ru.dorsario.dorsario.data.features.location

/**
 * A coordinate pair. This class checks no range.
 */
data class Point(
    val latitude: Double,
    val longitude: Double
)
