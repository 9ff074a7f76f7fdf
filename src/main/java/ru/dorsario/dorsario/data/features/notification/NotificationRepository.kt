/*
 * Reduces the fetched settings to one flag, which is true only when sound equals 1.
 */
package ru.dorsario.dorsario.data.features.notification

class NotificationRepository(
    private val notificationDataSource: NotificationDataSource
) {

    suspend fun getNotificationSetting(): Boolean {
        val notification = notificationDataSource.getNotification()
        return notification.soundEnabled == 1
    }
}
