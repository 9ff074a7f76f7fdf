/*
 * Forwards notification-setting reads to the remote source without caching or changing the result.
 */
package ru.dorsario.dorsario.data.features.notification

import ru.dorsario.dorsario.data.features.notification.entity.NotificationEntity

class NotificationDataSource(
    private val remote: NotificationRemoteDataSource
) {

    suspend fun getNotification(): NotificationEntity {
        return remote.getNotification()
    }

}
