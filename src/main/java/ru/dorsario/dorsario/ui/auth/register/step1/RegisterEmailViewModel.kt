/*
 * View model for the email screen. It only plugs an EmailValidator into the shared contact
 * validation and proceed flow.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import ru.dorsario.dorsario.data.ResourceProvider
import ru.dorsario.dorsario.ui.common.widgets.form.EmailValidator
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldValidator

class RegisterEmailViewModel(
    resourceProvider: ResourceProvider
): BaseRegisterContactViewModel(resourceProvider) {

    override fun getValidator(): InputFieldValidator<String> = EmailValidator()
}
