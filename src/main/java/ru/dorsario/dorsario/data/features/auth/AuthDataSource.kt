package ru.dorsario.dorsario.data.features.auth

import ru.dorsario.dorsario.data.base.SimpleResponse
import ru.dorsario.dorsario.data.base.checkIsOk
import ru.dorsario.dorsario.data.features.auth.responces.LoginResponse

/**
 * Each call except check passes the server reply through checkIsOk before handing it on.
 */
class AuthDataSource(
    private val api: AuthApi
) {

    suspend fun login(params: LoginParams): LoginResponse =
        api.login(params.login, params.password).checkIsOk()

    /**
     * with(params) lets the fields be listed in the order that AuthApi.register declares them.
     */
    suspend fun register(params: RegistrationParams): LoginResponse = with(params) {
        api.register(firstname, email, password, passconf, offerid, agreement).checkIsOk()
    }

    /**
     * The phone digits travel in RegistrationParams.email.
     */
    suspend fun registerPhone(params: RegistrationParams): LoginResponse = with(params) {
        api.registerPhone(firstname, email, password, passconf, offerid, agreement).checkIsOk()
    }

    /**
     * Returns the server's message.
     */
    suspend fun restore(params: RestoreParams): String =
        api.restore(params.email).checkIsOk().errorMessage ?: ""

    /**
     * check skips checkIsOk and reduces the reply to isActive(), so the caller only ever gets a
     * Boolean.
     */
    suspend fun check(token: String): Boolean = api.check(token).isActive()

    suspend fun push(token: String?, pushToken: String): SimpleResponse =
        api.push(token, pushToken).checkIsOk()
}
