/*
 * Retrofit declarations for form-encoded POSTs that list a user's tracked items by token and set
 * one item's coordinates by id.
 */
package ru.dorsario.dorsario.data.features.location

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import ru.dorsario.dorsario.data.base.Response
import ru.dorsario.dorsario.data.base.SimpleResponse
import ru.dorsario.dorsario.data.features.location.entity.LocationTrackerEntity

interface LocationTrackerApi {

    @FormUrlEncoded
    @POST("api3/get_user_items")
    suspend fun getGeolocationItems(
        @Field("token") token: String
    ): Response<List<LocationTrackerEntity>>

    @FormUrlEncoded
    @POST("api3/set_item_location")
    suspend fun setGeolocationItem(
        @Field("token") token: String?,
        @Field("item_id") itemId: String,
        @Field("loc_x") x: Double,
        @Field("loc_y") y: Double
    ): SimpleResponse
}
