package ru.dorsario.dorsario.data

import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.data.base.ApiException
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.LoginParams
import ru.dorsario.dorsario.data.features.auth.RegistrationParams
import ru.dorsario.dorsario.data.features.auth.RestoreParams
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.inject

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * Lazy lookups happen on first use inside a test, after StubServerRule has run.
     */
    private val repository by lazy { inject<AuthRepository>() }
    private val user by lazy { inject<UserDataSource>() }

    /**
     * The user is added with the same password the login sends, so the login is accepted.
     */
    private fun login(contact: String = "ivan@mail.ru") = runBlocking {
        stub.server.addUser(contact, "Иван", "secret")
        repository.login(LoginParams(contact, "secret"))
    }

    @Test
    fun loginStoresTokenUserAndWebLogin() {
        login()

        assertTrue(user.authorized)
        assertTrue(user.authorizedWeb)
        assertEquals("Иван", user.userName)
        assertEquals("ivan@mail.ru", repository.getLogin())
        assertEquals("secret", repository.getPwd())
    }

    @Test
    fun refusedLoginStoresNothing() = runBlocking {
        stub.server.addUser("ivan@mail.ru", "Иван", "secret")
        try {
            repository.login(LoginParams("ivan@mail.ru", "wrong"))
            fail()
        } catch (e: ApiException) {
            assertEquals("Неверный пароль", e.message)
        }
        // A refused login leaves neither the app nor the web session authorized.
        assertFalse(user.authorized)
        assertFalse(repository.isAuthorizedWeb())
    }

    @Test
    fun registrationByEmailAndPhoneReturnsTheNewUser() = runBlocking {
        // The fifth value is the offer id: none by e-mail, "42" by phone, which the server keeps.
        val byEmail = repository.register(RegistrationParams("Анна", "anna@mail.ru", "pw", "pw", null, 1))
        val byPhone = repository.registerPhone(RegistrationParams("Пётр", "79990001122", "pw", "pw", "42", 1))

        assertEquals("Анна", byEmail.name)
        assertEquals("anna@mail.ru", byEmail.email)
        assertEquals("Пётр", byPhone.name)
        // A phone registration reports the number in the email field.
        assertEquals("79990001122", byPhone.email)
        assertNotEquals(byEmail.id, byPhone.id)
        assertEquals("42", stub.server.offerId("79990001122"))
        // The last registration becomes the stored login.
        assertEquals("79990001122", repository.getLogin())
    }

    @Test
    fun restoreAnswersTheServerMessage() = runBlocking {
        stub.server.addUser("ivan@mail.ru", "Иван", "secret")

        assertEquals("Новый пароль отправлен на ivan@mail.ru", repository.restore(RestoreParams("ivan@mail.ru")))
        try {
            repository.restore(RestoreParams("nobody@mail.ru"))
            fail()
        } catch (e: ApiException) {
            assertEquals("Пользователь не найден", e.message)
        }
    }

    @Test
    fun checkFollowsTheUsersTrackerItems() = runBlocking {
        // check is false without login, false with no items, and true once the user has one.
        assertFalse(repository.check())
        login()
        assertFalse(repository.check())
        stub.server.addItem("ivan@mail.ru", "1", "Газель")
        assertTrue(repository.check())
    }

    @Test
    fun pushHandsThePushTokenToTheServer() = runBlocking {
        login()
        // The app runs it off the main thread, as the messaging client requires
        withContext(Dispatchers.IO) { repository.push() }

        assertEquals(FirebaseMessaging.getInstance().token.result, stub.server.pushToken("ivan@mail.ru"))
    }

    @Test
    fun logoutClearsWhatLoginStored() {
        login()
        // Cookies are set after login so logout is shown to clear them too.
        repository.setCookie1("login=ivan")
        repository.setCookie2("sid=1")
        repository.logout()

        assertFalse(user.authorized)
        assertFalse(repository.isAuthorizedWeb())
        assertNull(user.userName)
        assertNull(repository.getCookie1())
        assertNull(repository.getCookie2())
    }
}
