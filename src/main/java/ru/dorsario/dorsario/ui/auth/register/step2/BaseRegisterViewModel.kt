/*
 * Collects a username, password and agreement checkbox for a registration step and runs the
 * registration through a subclass. Each InputField's validator reports through its callback into a
 * matching error LiveData, while the change methods write the user's edits into the fields. init
 * must store the contact before register, because the success path reads it for the analytics
 * event. Only when all three fields pass does register launch a coroutine that posts Loading and
 * then a Success or Error result to registering.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.data.Result
import ru.dorsario.dorsario.data.base.ApiException
import ru.dorsario.dorsario.ui.auth.models.LoginModel
import ru.dorsario.dorsario.ui.base.BaseViewModel
import ru.dorsario.dorsario.ui.common.livedata.postValue
import ru.dorsario.dorsario.ui.common.widgets.form.CheckedValidator
import ru.dorsario.dorsario.ui.common.widgets.form.EmptyFieldValidator
import ru.dorsario.dorsario.ui.common.widgets.form.InputField
import ru.dorsario.dorsario.utils.trackEvent
import timber.log.Timber
import java.io.IOException

abstract class BaseRegisterViewModel(resourceProvider: ResourceProvider) :
    BaseViewModel(resourceProvider) {
    /**
     * Set only by init; if it is read before init, register's generic Exception branch turns that
     * into an error result.
     */
    protected lateinit var contact: String

    val usernameFieldError: LiveData<String> = MutableLiveData()
    protected val usernameField = MutableLiveData(
        InputField(
            value = "",
            validator = EmptyFieldValidator(),
            callback = { usernameFieldError.postValue(it) })
    )

    val passwordError: LiveData<String> = MutableLiveData()
    protected val passwordField = MutableLiveData(
        InputField(
            value = "",
            validator = EmptyFieldValidator(),
            callback = { passwordError.postValue(it) })
    )

    val agreementError: LiveData<String> = MutableLiveData()
    protected val agreementCheckedField = MutableLiveData(
        InputField(
            value = true,
            validator = CheckedValidator(resourceProvider.getString(R.string.auth_registration_agreement_not_checked)),
            callback = { agreementError.postValue(it) })
    )

    fun init(value: String) {
        this.contact = value
    }

    val registering: LiveData<Result<Unit>> = MutableLiveData()

    fun userNameChange(username: String) {
        // Mutates the held InputField rather than posting a new one, so usernameField observers
        // are not notified; register picks the change up.
        usernameField.value?.value = username
    }

    fun passwordChange(password: String) {
        passwordField.value?.value = password
    }

    fun agreementCheckChanged(checked: Boolean) {
        agreementCheckedField.value?.value = checked
    }

    fun register(order: String?) {
        // Every field is validated; a missing field counts as invalid
        val isValid = listOf(
            usernameField,
            passwordField,
            agreementCheckedField
        ).map {
            // map is not short-circuiting, so validate runs on every field and each one can post
            // its own error even after an earlier field fails.
            it.value?.validate()
            !(it.value?.hasError ?: true)
        }.all { it }

        if (isValid) {
            viewModelScope.launch {
                registering.postValue(Result.Loading)

                val result = try {
                    // Runs off the main thread; the event is tracked only if registerDo returns,
                    // and its LoginModel is dropped in favour of Success(Unit).
                    withContext(Dispatchers.IO) {
                        registerDo(
                            order
                        )
                        trackEvent(
                            "reg_successful",
                            mapOf("email" to contact)
                        )
                    }.let { Result.Success(Unit) }
                } catch (ex: ApiException) {
                    // Kotlin tries catch clauses in order, so ApiException and IOException must
                    // stay ahead of Exception: the first yields its own message, the second the
                    // no-connection text, and the rest the generic text.
                    Timber.e(ex)
                    Result.Error(checkNotNull(ex.message))
                } catch (ex: IOException) {
                    Timber.e(ex)
                    Result.Error(resourceProvider.getString(R.string.error_no_internet_connection))
                } catch (ex: Exception) {
                    Timber.e(ex)
                    Result.Error(resourceProvider.getString(R.string.error_something_wrong))
                }

                registering.postValue(result)
            }
        }
    }

    protected abstract suspend fun registerDo(order: String?): LoginModel
}
