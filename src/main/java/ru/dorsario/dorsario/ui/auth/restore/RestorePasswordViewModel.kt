/*
 * Drives the password-restore screen. It toggles the input between free text and digits only,
 * validates the field, and reports errors through emailFieldError. restore() validates first and
 * only then calls the repository on the IO dispatcher. It publishes Loading, then either Success
 * with the returned text or Error with a readable message, to restoring.
 */
package ru.dorsario.dorsario.ui.auth.restore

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
import ru.dorsario.dorsario.data.features.auth.AuthRepository
import ru.dorsario.dorsario.data.features.auth.RestoreParams
import ru.dorsario.dorsario.ui.base.BaseViewModel
import ru.dorsario.dorsario.ui.common.livedata.postValue
import ru.dorsario.dorsario.ui.common.widgets.form.EmptyFieldValidator
import ru.dorsario.dorsario.ui.common.widgets.form.InputField
import timber.log.Timber
import java.io.IOException

class RestorePasswordViewModel(
    private val authRepository: AuthRepository,
    resourceProvider: ResourceProvider
) : BaseViewModel(resourceProvider) {

    /**
     * True is the default mode, where input is kept as typed.
     */
    val mode: LiveData<Boolean> = MutableLiveData(true)

    val emailFieldError: LiveData<String> = MutableLiveData()
    /**
     * The validator's callback forwards each error message to emailFieldError, so the UI observes
     * errors without reading the field.
     */
    private val emailField = MutableLiveData(
        InputField("", EmptyFieldValidator()) {
            emailFieldError.postValue(it)
        }
    )

    fun emailChange(email: String) {
        // Outside the default mode only digits are kept
        emailField.value?.value = when {
            mode.value == true -> email
            else -> email.replace("[^0-9]".toRegex(), "")
        }
    }

    fun toggleMode() {
        // A null or false mode becomes true and true becomes false, so repeated calls alternate.
        mode.postValue(mode.value == null || mode.value == false)
    }

    val restoring: LiveData<Result<String>> = MutableLiveData()
    fun restore() {
        // A field that is missing counts as invalid, because hasError then defaults to true.
        val valid = listOf(emailField).all {
            it.value?.validate()
            !(it.value?.hasError ?: true)
        }
        if (valid) {
            viewModelScope.launch {
                // Loading is posted before the network call so observers can show progress while
                // it runs.
                restoring.postValue(Result.Loading)
                val result = try {
                    val codeText = withContext(Dispatchers.IO) {
                        authRepository.restore(
                            RestoreParams(
                                checkNotNull(emailField.value?.value)
                            )
                        )
                    }
                    Result.Success(codeText)
                } catch (e: ApiException) {
                    Timber.e(e)
                    Result.Error(checkNotNull(e.message))
                } catch (e: IOException) {
                    Timber.e(e)
                    Result.Error(resourceProvider.getString(R.string.error_no_internet_connection))
                } catch (e: Exception) {
                    Timber.e(e)
                    Result.Error(resourceProvider.getString(R.string.error_something_wrong))
                }
                restoring.postValue(result)
            }
        }
    }
}
