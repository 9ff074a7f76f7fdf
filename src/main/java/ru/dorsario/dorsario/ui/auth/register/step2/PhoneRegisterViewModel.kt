/*
 * Phone counterpart of the email view model: it builds the same RegistrationParams from the
 * inherited form fields but submits them through AuthRepository.registerPhone.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.RegistrationParams
import ru.dorsario.dorsario.data.utils.toInt
import ru.dorsario.dorsario.ui.auth.models.LoginModel

class PhoneRegisterViewModel(
    private val authRepository: AuthRepository,
    resourceProvider: ResourceProvider
) : BaseRegisterViewModel(resourceProvider) {

    /**
     * Any null username, password or agreement value makes checkNotNull throw
     * IllegalStateException before the repository is called; order may be null and is passed
     * through.
     */
    override suspend fun registerDo(order: String?): LoginModel {
        return authRepository.registerPhone(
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
