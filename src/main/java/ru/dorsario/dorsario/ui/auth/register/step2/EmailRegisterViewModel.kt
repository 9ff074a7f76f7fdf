/*
 * Builds a registration request from the form fields inherited from BaseRegisterViewModel and the
 * contact, sends it through AuthRepository.register and returns the resulting LoginModel.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.RegistrationParams
import ru.dorsario.dorsario.data.utils.toInt
import ru.dorsario.dorsario.ui.auth.models.LoginModel

class EmailRegisterViewModel(
    private val authRepository: AuthRepository,
    resourceProvider: ResourceProvider
) : BaseRegisterViewModel(resourceProvider) {


    override suspend fun registerDo(order: String?): LoginModel {
        // checkNotNull throws IllegalStateException if the username, password or agreement field,
        // or its value, is null, so the form must be filled before this runs; order may be null
        // and is passed on as is.
        return authRepository.register(
            RegistrationParams(
                checkNotNull(usernameField.value?.value),
                contact,
                checkNotNull(passwordField.value?.value),
                // the password is also sent as its confirmation
                checkNotNull(passwordField.value?.value),
                order,
                checkNotNull(agreementCheckedField.value?.value).toInt()
            )
        )
    }
}
