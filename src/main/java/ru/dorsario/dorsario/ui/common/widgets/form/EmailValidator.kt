package ru.dorsario.dorsario.ui.common.widgets.form

import android.util.Patterns

class EmailValidator : InputFieldValidator<String> {

    private val emailError = "Введите корректный e-mail"

    /**
     * Returns null when the input is valid, otherwise the error text to show.
     */
    override fun validate(input: String): String? {
        // matches() needs the whole input to be an address, so leading or trailing spaces fail.
        return if (Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
            null
        } else {
            emailError
        }
    }
}
