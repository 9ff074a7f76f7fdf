/*
 * A single form rule: returns an error message for invalid input, or null when the input is valid.
 */
package ru.dorsario.dorsario.ui.common.widgets.form

interface InputFieldValidator<T> {
    fun validate(input: T): String?
}
