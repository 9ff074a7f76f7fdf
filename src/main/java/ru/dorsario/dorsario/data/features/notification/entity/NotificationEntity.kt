/*
 * Holds the notification settings that Gson builds from the get_settings response and that
 * NotificationRemoteDataSource sends back field by field. The SerializedName keys match the form
 * field names in NotificationApi.
 */
package ru.dorsario.dorsario.data.features.notification.entity

import com.google.gson.annotations.SerializedName

data class NotificationEntity(
    @SerializedName("typeof")
    val category: String?,
    @SerializedName("cat_id")
    val subCategory: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("region_id")
    val region: String?,
    @SerializedName("city_id")
    val city: String?,
    @SerializedName("notify")
    val enabled: Int,
    @SerializedName("sound")
    val soundEnabled: Int,
    @SerializedName("push_notifications_personal_order")
    val pushNotificationsPersonalOrder: Int,
    @SerializedName("push_notifications_order")
    val pushNotificationsOrder: Int,
    @SerializedName("push_notifications_order_all")
    val pushNotificationsOrderAll: Int,
    @SerializedName("push_notifications_order_gruz")
    val pushNotificationsOrderCountry: Int,
    @SerializedName("push_notifications_order_gruz_region")
    val pushNotificationsOrderRegion: Int,
    @SerializedName("push_notify_down_5")
    val pushNotifyDown5: Int,
    @SerializedName("push_notify_down_10")
    val pushNotifyDown10: Int,
    @SerializedName("push_notify_down_15")
    val pushNotifyDown15: Int
)
