/*
 * Base for Gson-decoded API responses: it checks success and picks an error text from several
 * possible JSON fields, and checkIsOk turns a failure into an ApiException.
 */
package ru.dorsario.dorsario.data.base

import com.google.gson.annotations.SerializedName

open class BaseResponse {

    @SerializedName("error")
    private var _error: String? = null

    @SerializedName("errors")
    private var _errors: String? = null

    @SerializedName("error_message")
    private var _errorMessage: String? = null

    @SerializedName("message")
    private var _message: String? = null

    private var state: String? = null

    private var status: String? = null

    /**
     * The first non-null field wins, in this order: error_message, errors, message, error.
     */
    val errorMessage: String?
        get() = _errorMessage ?: _errors ?: _message ?: _error

    /**
     * status takes precedence over state, and only "ok" or "success" count as success.
     */
    fun isOk() = (status
            ?: state).let { it == "ok" || it == "success" }

    fun isActive() = status == "1"

}

fun <T : BaseResponse> T.checkIsOk() = also {
    if (!isOk()) throw ApiException(errorMessage ?: "Sorry, something went wrong")
}
