package ru.dorsario.dorsario.ui.common.widgets.form

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * Returns the listener it registers, although a later focus listener replaces it.
 */
inline fun InputFieldView.addFocusChangeListener(
    crossinline changed: (hasFocus: Boolean) -> Unit = {}
) = object : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        changed(hasFocus)
    }
}.also { this.addFocusChangedListener(it) }

/**
 * Returns the watcher so it can be passed to removeTextChangedListener later.
 */
inline fun InputFieldView.addTextChangedListener(
    crossinline beforeTextChanged: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ -> },
    crossinline onTextChanged: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ -> },
    crossinline afterTextChanged: (text: Editable?) -> Unit = { _ -> }
) = object : TextWatcher {
    override fun afterTextChanged(text: Editable?) {
        afterTextChanged(text)
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged(text, start, count, after)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged(text, start, before, count)
    }
}.also { this.addTextChangedListener(it) }
