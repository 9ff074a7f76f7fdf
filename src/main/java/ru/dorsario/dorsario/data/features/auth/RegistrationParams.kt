/*
 * Holds the values a user submits to register, with offerid the only nullable field.
 */
package ru.dorsario.dorsario.data.features.auth

data class RegistrationParams(
    val firstname: String,
    val email: String,
    val password: String,
    val passconf: String,
    val offerid: String?,
    val agreement: Int
)
