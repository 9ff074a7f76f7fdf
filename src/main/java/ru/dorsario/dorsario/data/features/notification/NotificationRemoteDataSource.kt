/*
 * Calls NotificationApi with the auth token read from userDataSource.authToken on every call,
 * instead of storing a token at construction.
 */
package ru.dorsario.dorsario.data.features.notification

import ru.dorsario.dorsario.data.features.notification.entity.NotificationEntity
import ru.dorsario.dorsario.data.features.user.UserDataSource

class NotificationRemoteDataSource(
    private val userDataSource: UserDataSource,
    private val api: NotificationApi
) {

    suspend fun getNotification(): NotificationEntity {
        return api.getNotificationSettings(userDataSource.authToken)
    }

    /**
     * The token parameter is the push token and is sent as push_token. Entity fields are passed by
     * position. Several neighbouring arguments share a type (String? or Int), so swapping two of
     * them would still compile but send wrong values.
     */
    suspend fun setNotification(
        params: NotificationEntity,
        token: String?
    ): HashMap<Any, Any> {

        return api.setNotificationSettings(
            userDataSource.authToken, token,
            params.category,
            params.subCategory,
            params.country,
            params.region,
            params.city,
            params.enabled,
            params.soundEnabled,
            params.pushNotificationsPersonalOrder,
            params.pushNotificationsOrder,
            params.pushNotificationsOrderAll,
            params.pushNotificationsOrderCountry,
            params.pushNotificationsOrderRegion,
            params.pushNotifyDown5,
            params.pushNotifyDown10,
            params.pushNotifyDown15
        )
    }
}
