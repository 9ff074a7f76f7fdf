package ru.dorsario.dorsario.background

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.LoginParams
import ru.dorsario.dorsario.data.features.notification.NotificationRemoteDataSource
import ru.dorsario.dorsario.data.features.notification.entity.NotificationEntity
import ru.dorsario.dorsario.inject

@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {

    @get:Rule
    val stub = StubServerRule()

    @Test
    fun settingsAreWrittenWithThePushTokenAndReadBack() = runBlocking {
        stub.server.addUser("ivan@mail.ru", "Иван", "secret")
        inject<AuthRepository>().login(LoginParams("ivan@mail.ru", "secret"))
        val settings = NotificationEntity("1", "2", "RU", "77", "1001", 1, 0, 1, 0, 1, 0, 1, 0, 1, 1)
        val dataSource = inject<NotificationRemoteDataSource>()

        dataSource.setNotification(settings, "push-token")

        assertEquals(settings, dataSource.getNotification())
        assertEquals("push-token", stub.server.pushToken("ivan@mail.ru"))
        assertEquals("77", stub.server.settings("ivan@mail.ru")["region_id"])
    }
}
