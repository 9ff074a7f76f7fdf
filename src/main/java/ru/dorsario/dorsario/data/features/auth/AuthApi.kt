package ru.dorsario.dorsario.data.features.auth

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import ru.dorsario.dorsario.data.base.SimpleResponse
import ru.dorsario.dorsario.data.features.auth.responces.LoginResponse
import ru.dorsario.dorsario.data.features.auth.responces.RemindResponse

/**
 * Every call is a form-encoded POST, and its reply is parsed by the Gson converter that
 * RetrofitFactory installs.
 */
interface AuthApi {

    /**
     * The login is an e-mail or the digits of a phone number.
     */
    @FormUrlEncoded
    @POST("api3/login")
    suspend fun login(
        @Field("login") login: String,
        @Field("password") password: String
    ): LoginResponse

    @FormUrlEncoded
    @POST("api3/register")
    suspend fun register(
        @Field("firstname") firstname: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("passconf") passconf: String,
        @Field("offerid") offerid: String?,
        @Field("agreement") agreement: Int
    ): LoginResponse

    /**
     * Same form as register, except that the phone field replaces email.
     */
    @FormUrlEncoded
    @POST("api3/register_phone")
    suspend fun registerPhone(
        @Field("firstname") firstname: String,
        @Field("phone") phone: String,
        @Field("password") password: String,
        @Field("passconf") passconf: String,
        @Field("offerid") offerid: String?,
        @Field("agreement") agreement: Int
    ): LoginResponse

    /**
     * The field is named email, but RestoreParams may carry phone digits in it.
     */
    @FormUrlEncoded
    @POST("api3/remind")
    suspend fun restore(@Field("email") email: String): RemindResponse

    /**
     * Status "1" while the user's location is to be tracked.
     */
    @FormUrlEncoded
    @POST("api3/check_tracker")
    suspend fun check(@Field("token") token: String): SimpleResponse

    /**
     * A null token is left out of the form, so the push token is still sent when no session
     * exists.
     */
    @FormUrlEncoded
    @POST("api3/set_push_token")
    suspend fun push(
        @Field("token") token: String?,
        @Field("push_token") pushToken: String
    ): SimpleResponse
}
