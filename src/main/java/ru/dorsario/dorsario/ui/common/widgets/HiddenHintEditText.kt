package ru.dorsario.dorsario.ui.common.widgets

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import java.util.concurrent.atomic.AtomicReference

/**
 * EditText that hides its hint while focused
 * and restores the hint when focus is dropped
 */
class HiddenHintEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * Stays null until the first focus change or setCustomHint; then holds the hint to restore,
     * with null stored as an empty string.
     */
    private var hiddenHint: AtomicReference<CharSequence>? = null

    /**
     * Stores the original hint
     * before hiding it.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (hiddenHint == null) {
            // The hint is captured once, on the first focus change, before it is ever blanked.
            hiddenHint = AtomicReference(hint ?: "")
        }
        // A focused field shows an empty hint; an unfocused one shows the stored hint.
        hint = if (focused) "" else hiddenHint?.get()
    }

    /**
     * Replaces the stored hint,
     * shows it right away only if the field is not focused.
     */
    fun setCustomHint(customHint: CharSequence?) {
        hiddenHint = AtomicReference(customHint ?: "")
        // Stored first so the next focus loss shows the new hint.
        hint = if (hasFocus()) "" else customHint
    }
}
