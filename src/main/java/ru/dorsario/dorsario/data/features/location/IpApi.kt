/*
 * Retrofit declaration of a single GET to /json, returned as an IpApiLocationResponse.
 */
package ru.dorsario.dorsario.data.features.location

import retrofit2.http.GET

import ru.dorsario.dorsario.data.features.location.entity.IpApiLocationResponse

interface IpApi {

    @GET("/json")
    suspend fun getMyLocation(): IpApiLocationResponse
}
