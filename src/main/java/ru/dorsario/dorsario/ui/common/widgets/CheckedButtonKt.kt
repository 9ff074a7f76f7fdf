@file:JvmName("CheckedButtonKt")

package ru.dorsario.dorsario.ui.common.widgets

/**
 * Passes only the new checked state to the callback, dropping the button argument.
 */
fun CheckedButton.onCheckChanged(onChange: (Boolean) -> Unit) {
    setOnCheckedChangeListener { _, checked -> onChange(checked) }
}
