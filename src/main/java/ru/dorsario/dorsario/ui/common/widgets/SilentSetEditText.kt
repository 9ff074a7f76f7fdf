package ru.dorsario.dorsario.ui.common.widgets

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText, который устанавливает текст без вызова TextWatcher
 * <code>setSilentText(String text)</code>
 *
 * Не устанавливает текст, если на EditText находится фокус.
 */
class SilentSetEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    /**
     * Mirrors the registered watchers, since EditText exposes no way to list them.
     */
    private val textWatchers = mutableListOf<TextWatcher>()

    override fun addTextChangedListener(watcher: TextWatcher) {
        super.addTextChangedListener(watcher)

        // AppCompatEditText's constructor adds its own watcher before this list is initialised.
        textWatchers?.add(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        super.removeTextChangedListener(watcher)

        textWatchers.remove(watcher)
    }

    /**
     * Устанавливает текст, игнорируя TextWatcher'ы
     */
    fun setSilentText(text: String?) {
        // Text is not replaced while the user is editing; the call is silently dropped.
        if (hasFocus()) return
        // super is called directly so the tracking list keeps its watchers during the swap.
        textWatchers.forEach { super.removeTextChangedListener(it) }
        setText(text)
        textWatchers.forEach { super.addTextChangedListener(it) }
    }
}
