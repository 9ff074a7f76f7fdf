/*
 * Boolean field rule: returns the constructor's message when the value is false, and null when it
 * is true.
 */
package ru.dorsario.dorsario.ui.common.widgets.form

class CheckedValidator(private val error: String) : InputFieldValidator<Boolean> {

    override fun validate(input: Boolean): String? {
        return if (!input) {
            error
        } else {
            null
        }
    }
}
