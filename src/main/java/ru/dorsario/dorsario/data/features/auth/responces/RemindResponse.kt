/*
 * Remind reply type that adds no fields of its own to BaseResponse.
 */
package ru.dorsario.dorsario.data.features.auth.responces

import ru.dorsario.dorsario.data.base.BaseResponse

class RemindResponse: BaseResponse()
