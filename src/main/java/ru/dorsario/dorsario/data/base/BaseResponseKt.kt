package ru.dorsario.dorsario.data.base

/**
 * Returns the same response so calls can chain; throws ApiException when isOk is false.
 */
fun <T : BaseResponse> T.checkIsOk() = also {
    if (!isOk()) throw ApiException(errorMessage ?: "Sorry, something went wrong")
}
