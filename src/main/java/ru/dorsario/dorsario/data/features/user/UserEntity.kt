/*
 * Holds a user's id, email and name; any of them may be null.
 */
package ru.dorsario.dorsario.data.features.user

data class UserEntity(
    val id: String?,
    val email: String?,
    val name: String?
)
