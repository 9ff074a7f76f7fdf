/*
 * View model for the phone step: it reuses the base contact logic and plugs in EmptyFieldValidator
 * as its only override, with no phone-specific validator.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.ui.common.widgets.form.EmptyFieldValidator
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldValidator

class RegisterPhoneViewModel(
    resourceProvider: ResourceProvider
) : BaseRegisterContactViewModel(resourceProvider) {
    override fun getValidator(): InputFieldValidator<String> = EmptyFieldValidator()
}
