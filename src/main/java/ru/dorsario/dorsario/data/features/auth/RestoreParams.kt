package ru.dorsario.dorsario.data.features.auth

/**
 * The e-mail or the phone digits of the account whose password is restored.
 */
data class RestoreParams(
    val email: String
)
