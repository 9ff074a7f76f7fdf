package ru.dorsario.dorsario.background

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.data.features.notification.NotificationRemoteDataSource
import ru.dorsario.dorsario.data.features.notification.entity.NotificationEntity
import ru.dorsario.dorsario.inject
import ru.dorsario.dorsario.logIn

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun settingsAreWrittenWithThePushTokenAndReadBack() = runBlocking {
        logIn(stub.server, "ivan@mail.ru")
        // Values are positional; "77" is the one the server keeps as region_id, checked below.
        val settings = NotificationEntity("1", "2", "RU", "77", "1001", 1, 0, 1, 0, 1, 0, 1, 0, 1, 1)
        val dataSource = inject<NotificationRemoteDataSource>()

        // The entity must read back equal, while the push token is stored on its own.
        dataSource.setNotification(settings, "push-token")

        assertEquals(settings, dataSource.getNotification())
        assertEquals("push-token", stub.server.pushToken("ivan@mail.ru"))
        assertEquals("77", stub.server.settings("ivan@mail.ru")["region_id"])
    }
}
