package ru.dorsario.dorsario.data.features.location

class GeoLocationDataSource(
    private val fusedLocationDataSource: FusedLocationDataSource,
    private val ipApiLocationDataSource: IpApiLocationDataSource
) {

    suspend fun getLocationCountry(): String {
        return ipApiLocationDataSource.getLocationCountry()
    }

    /**
     * Falls back to IP-based location only when location permissions are missing; a failed fused
     * request is not caught here, and one with no fix within its timeout gives null.
     */
    suspend fun getLocation(): Point? {
        if (fusedLocationDataSource.hasPermissions())
            return fusedLocationDataSource.getNetworkTimeout()
        else return ipApiLocationDataSource.getLocation()
    }

}
