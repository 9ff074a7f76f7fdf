/*
 * Maps a UserEntity to a non-null id, email and name; a null id or email throws, and a null name
 * takes the email.
 */
package ru.dorsario.dorsario.ui.auth.models

import ru.dorsario.dorsario.data.features.user.UserEntity

data class LoginModel(
    val id: String,
    val email: String,
    val name: String
) {

    object Mapper : ru.dorsario.dorsario.ui.common.Mapper<UserEntity, LoginModel> {
        override fun map(e: UserEntity) = LoginModel(
            checkNotNull(e.id),
            checkNotNull(e.email),
            checkNotNull(e.name ?: e.email)
        )
    }
}
