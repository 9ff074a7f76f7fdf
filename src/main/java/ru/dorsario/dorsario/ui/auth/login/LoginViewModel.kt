/*
 * Keeps the login form state: username and password each sit in an InputField with an empty-value
 * validator that posts its error message to a public LiveData. login() validates both fields
 * before calling the repository, and mode decides whether the username is filtered to digits.
 */
package ru.dorsario.dorsario.ui.auth.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.LoginParams
import ru.dorsario.dorsario.ui.base.BaseViewModel
import ru.dorsario.dorsario.ui.common.livedata.postValue
import ru.dorsario.dorsario.ui.common.widgets.form.EmptyFieldValidator
import ru.dorsario.dorsario.ui.common.widgets.form.InputField
import ru.dorsario.dorsario.utils.trackEvent

class LoginViewModel(
    private val authRepository: AuthRepository,
    resourceProvider: ResourceProvider
) : BaseViewModel(resourceProvider) {

    /**
     * Starts false, so the username is filtered to digits until toggleMode is called.
     */
    val mode: LiveData<Boolean> = MutableLiveData(false)

    val usernameFieldError: LiveData<String> = MutableLiveData()
    private val usernameField: MutableLiveData<InputField<String>> =
        MutableLiveData(InputField("", EmptyFieldValidator()) { usernameFieldError.postValue(it) })

    val passwordError: LiveData<String> = MutableLiveData()
    private val passwordField: MutableLiveData<InputField<String>> =
        MutableLiveData(InputField("", EmptyFieldValidator()) { passwordError.postValue(it) })

    val login: LiveData<Result<Unit>> = MutableLiveData()

    /**
     * In the default mode an input of "+7 (900) 12" is stored as "790012".
     */
    fun userNameChange(username: String) {
        // Outside the alternative mode only digits are kept
        usernameField.value?.value = (if (mode.value == true) username else username.replace("[^0-9]".toRegex(), ""))
    }

    fun passwordChange(password: String) {
        passwordField.value?.value = password
    }

    fun login() {
        // map runs for every field before all checks the results, so both fields are validated and
        // show their errors even when the first one fails.
        if (listOf(
                usernameField,
                passwordField
            ).map {
                it.value?.validate()
                // A missing field counts as having an error.
                !(it.value?.hasError ?: true)
            }.all { it }
        ) {
            doWork(login) {
                val params = LoginParams(
                    checkNotNull(usernameField.value?.value),
                    checkNotNull(passwordField.value?.value)
                )
                authRepository.login(params)
                // Reached only if authRepository.login returns without throwing; the username is
                // reported under the "email" key.
                trackEvent(
                    "auth_successful",
                    mapOf("email" to (usernameField.value?.value ?: ""))
                )
            }
        }
    }

    fun toggleMode() {
        // A null mode is treated as false, so the first toggle yields true.
        mode.postValue(!(mode.value ?: false))
    }
}
