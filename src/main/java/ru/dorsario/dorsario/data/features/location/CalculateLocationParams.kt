/*
 * Pairs a start and an end LocationParams for one calculation request.
 */
package ru.dorsario.dorsario.data.features.location

data class CalculateLocationParams(
    val from: LocationParams,
    val to: LocationParams
)
