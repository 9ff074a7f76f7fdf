/*
 * Response that carries only the shared status and error fields.
 */
package ru.dorsario.dorsario.data.base

class SimpleResponse : BaseResponse()
