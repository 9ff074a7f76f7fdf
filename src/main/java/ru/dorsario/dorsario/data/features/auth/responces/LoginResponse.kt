/*
 * Gson maps JSON keys such as x-auth-token onto these nullable fields, so a key absent from the
 * reply stays null.
 */
package ru.dorsario.dorsario.data.features.auth.responces

import com.google.gson.annotations.SerializedName

import ru.dorsario.dorsario.data.base.BaseResponse

class LoginResponse(
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("x-auth-token")
    val authToken: String? = null
): BaseResponse()
