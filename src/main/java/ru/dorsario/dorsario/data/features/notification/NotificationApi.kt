/*
 * Declares the Retrofit endpoints for reading and writing notification settings. Each one is a
 * form-encoded POST that carries the auth token. Reading converts the response into a
 * NotificationEntity. Writing sends every setting as its own form field and returns the response
 * as an untyped map. The read path uses the api4 prefix and the write path uses api5.
 */
package ru.dorsario.dorsario.data.features.notification

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import ru.dorsario.dorsario.data.features.notification.entity.NotificationEntity

interface NotificationApi {
    @FormUrlEncoded
    @POST("api4/get_settings")
    suspend fun getNotificationSettings(@Field("token") token: String?): NotificationEntity

    /**
     * Flags are passed as Int, not Boolean, so callers supply numeric values. Retrofit leaves out
     * any form field whose value is null, so a null token or location drops that key from the
     * request.
     */
    @FormUrlEncoded
    @POST("api5/set_settings")
    suspend fun setNotificationSettings(
        @Field("token") token: String?,
        @Field("push_token") pushToken: String?,
        @Field("typeof") parentCategory: String?,
        @Field("cat_id") categoryId: String?,
        @Field("country") country: String?,
        @Field("region_id") regionId: String?,
        @Field("city_id") cityId: String?,
        @Field("notify") notify: Int,
        @Field("sound") sound: Int,
        @Field("push_notifications_personal_order") pushNotificationsPersonalOrder: Int,
        @Field("push_notifications_order") pushNotificationsOrder: Int,
        @Field("push_notifications_order_all") pushNotificationsOrderAll: Int,
        @Field("push_notifications_order_gruz") pushNotificationsOrderCountry: Int,
        @Field("push_notifications_order_gruz_region") pushNotificationsOrderRegion: Int,
        @Field("push_notify_down_5") pushNotifyDown5: Int,
        @Field("push_notify_down_10") pushNotifyDown10: Int,
        @Field("push_notify_down_15") pushNotifyDown15: Int
    ): HashMap<Any, Any>
}
