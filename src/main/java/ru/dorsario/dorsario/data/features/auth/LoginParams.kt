package ru.dorsario.dorsario.data.features.auth

/**
 * login is the e-mail or phone digits sent to api3/login, and it is later kept as the web login.
 */
data class LoginParams(
    val login: String,
    val password: String
)
