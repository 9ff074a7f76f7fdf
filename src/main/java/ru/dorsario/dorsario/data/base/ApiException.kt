/*
 * Exception type thrown when an API response reports a failure.
 */
package ru.dorsario.dorsario.data.base

class ApiException(message: String) : Exception(message)
