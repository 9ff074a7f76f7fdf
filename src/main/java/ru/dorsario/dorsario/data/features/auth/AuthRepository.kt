package ru.dorsario.dorsario.data.features.auth

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import ru.dorsario.dorsario.data.features.auth.responces.LoginResponse
import ru.dorsario.dorsario.data.features.location.GeoLocationRepository
import ru.dorsario.dorsario.data.features.user.UserDataSource
import ru.dorsario.dorsario.ui.auth.models.LoginModel

/**
 * Keeps the session in UserDataSource. Every successful sign-in goes through save, and logout
 * clears it again.
 */
class AuthRepository(
    private val dataSource: AuthDataSource,
    private val dataSourceUser: UserDataSource,
    private val locationRepository: GeoLocationRepository
) {

    /**
     * login returns nothing. The register calls also return the stored user, mapped for the
     * screen.
     */
    suspend fun login(params: LoginParams) {
        save(dataSource.login(params), params.login, params.password)
    }

    suspend fun register(params: RegistrationParams): LoginModel {
        save(dataSource.register(params), params.email, params.password)
        // Reads userEntity after save, so the mapping sees the values that were just written.
        return LoginModel.Mapper.map(dataSourceUser.userEntity)
    }

    suspend fun registerPhone(params: RegistrationParams): LoginModel {
        save(dataSource.registerPhone(params), params.email, params.password)
        return LoginModel.Mapper.map(dataSourceUser.userEntity)
    }

    suspend fun restore(params: RestoreParams): String = dataSource.restore(params)

    /**
     * The native login also signs the user in on the website, so its login and password are kept.
     */
    private fun save(response: LoginResponse, login: String, password: String) {
        // A failed request throws before this point, so nothing is stored for a refused login.
        dataSourceUser.authToken = response.authToken
        dataSourceUser.userId = response.userId
        dataSourceUser.userName = response.name
        // userEmail takes the login as given, so after a phone sign-up it holds the digits.
        dataSourceUser.userEmail = login
        dataSourceUser.webLogin = login
        dataSourceUser.webPwd = password
    }

    fun isAuthorizedWeb(): Boolean = dataSourceUser.authorizedWeb

    fun getLogin(): String? = dataSourceUser.webLogin

    fun getPwd(): String? = dataSourceUser.webPwd

    fun getCookie1(): String? = dataSourceUser.cookie1

    fun getCookie2(): String? = dataSourceUser.cookie2

    /**
     * The cookie is stored as given. logout clears both cookies.
     */
    fun setCookie1(cookie: String) {
        dataSourceUser.cookie1 = cookie
    }

    fun setCookie2(cookie: String) {
        dataSourceUser.cookie2 = cookie
    }

    /**
     * Clears every field that save writes, plus both cookies. authorizedWeb is not assigned here.
     */
    fun logout() {
        dataSourceUser.authToken = null
        dataSourceUser.userId = null
        dataSourceUser.userName = null
        dataSourceUser.userEmail = null
        dataSourceUser.webLogin = null
        dataSourceUser.webPwd = null
        dataSourceUser.cookie1 = null
        dataSourceUser.cookie2 = null
    }

    suspend fun getBaseUrl(): String = locationRepository.getBaseUrl()

    /**
     * Whether the server wants this user's location tracked; false without a token.
     */
    suspend fun check(): Boolean = dataSourceUser.authToken?.let { dataSource.check(it) } ?: false

    /**
     * Sends this device's push token to the server. Blocks until the messaging client answers.
     */
    suspend fun push() {
        // Tasks.await throws when called on the main thread, so this must run on a background
        // dispatcher. A null auth token is sent as it is.
        dataSource.push(dataSourceUser.authToken, Tasks.await(FirebaseMessaging.getInstance().token))
    }
}
