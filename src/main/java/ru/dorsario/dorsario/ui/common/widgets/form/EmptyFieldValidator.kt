/*
 * String field rule: an empty string yields a fixed required-field message, and any other input,
 * even blanks, yields null.
 */
package ru.dorsario.dorsario.ui.common.widgets.form

class EmptyFieldValidator : InputFieldValidator<String> {

    private val emptyFieldError = "Поле должно быть заполнено"

    override fun validate(input: String): String? {
        return if (input.isEmpty()) {
            emptyFieldError
        } else {
            null
        }
    }
}
