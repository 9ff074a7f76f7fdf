/*
 * Holds the typed contact in an InputField that uses a validator supplied by the subclass. The
 * field's callback posts its errors to contactFieldError. proceed runs validateAll and, only on
 * success, emits the current contact once through proceedEvent.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.ui.base.BaseViewModel
import ru.dorsario.dorsario.ui.common.livedata.postValue
import ru.dorsario.dorsario.ui.common.livedata.SingleLiveEvent
import ru.dorsario.dorsario.ui.common.widgets.form.InputField
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldValidator

abstract class BaseRegisterContactViewModel(resourceProvider: ResourceProvider): BaseViewModel(resourceProvider) {

    /**
     * getValidator is called while the base class is being built, so an override must not rely on
     * the subclass's own constructor-set fields.
     */
    private val contactField = MutableLiveData(
        InputField("", getValidator()) { contactFieldError.postValue(it) }
    )

    val contactFieldError: LiveData<String> = MutableLiveData()
    val proceedEvent      = SingleLiveEvent<String>()

    abstract fun getValidator(): InputFieldValidator<String>

    fun contactChange(value: String) {
        contactField.value?.value = value
    }

    fun proceed() {
        if (validateAll(contactField)) {
            proceedEvent.postValue(checkNotNull(contactField.value).value)
        }
    }
}
