/*
 * Keeps one form value, its validation rules and the messages from the last check. Callers change
 * value, call validate, then read error or hasError. copy gives a new field with the same rules
 * and no messages.
 */
package ru.dorsario.dorsario.ui.common.widgets.form

class InputField<T>(
    initialValue: T,
    private val validators: List<InputFieldValidator<T>>,
    private val validationCallback: ((String) -> Unit)?
) {

    var value: T = initialValue

    private var _errors: List<String> = emptyList()

    constructor(
        value: T,
        validator: InputFieldValidator<T>,
        callback: ((String) -> Unit)? = null
    ) : this(value, listOf(validator), callback)

    val error: String
        get() = _errors.joinToString(separator = "\n")

    val hasError: Boolean
        get() = _errors.isNotEmpty()

    fun validate() {
        val list = mutableListOf<String>()
        validators.forEach { validator ->
            val error = validator.validate(value)
            if (error != null) {
                list.add(error)
            }
        }
        _errors = list
        // The callback runs on every check, with an empty string when all rules pass, or the
        // messages joined by newlines, such as "A\nB" when two rules fail.
        validationCallback?.let { it(error) }
    }

    fun copy(newValue: T) = InputField(newValue, validators, validationCallback)
}
