/*
 * A horizontal row holding a checkbox and an HTML-capable label, inflated from the layout given by
 * the R.attr.layout attribute, with merge_checkbox as the default. A click on the label or on the
 * row flips the checkbox. The listener passed to setOnCheckedChangeListener is kept, so the
 * checked property can update the box silently and then reattach it.
 */
package ru.dorsario.dorsario.ui.common.widgets

import android.content.Context
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.text.HtmlCompat

import ru.dorsario.dorsario.R

class CheckedButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Kept so the checked setter can put the same listener back after detaching it.
     */
    private var listener: CompoundButton.OnCheckedChangeListener? = null

    init {
        orientation = HORIZONTAL

        with(
            context.obtainStyledAttributes(
                attrs, intArrayOf(
                    android.R.attr.checked,
                    android.R.attr.text,
                    R.attr.layout
                )
            )
        ) {
            // Indices match the attribute array above: checked is 0, text is 1 and layout is 2. A
            // missing text becomes an empty string before HTML parsing.
            val checked = getBoolean(CHECKED_INDEX, false)
            val text = getString(TEXT_INDEX) ?: ""
            val layout = getResourceId(LAYOUT_INDEX, R.layout.merge_checkbox)
            recycle()

            inflate(context, layout, this@CheckedButton)

            findViewById<CheckBox>(R.id.checkboxIcon).isChecked = checked

            findViewById<TextView>(R.id.checkboxText).setLinkTextColor(Color.BLUE)
            findViewById<TextView>(R.id.checkboxText).text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // LinkMovementMethod makes the links in the parsed HTML clickable.
            findViewById<TextView>(R.id.checkboxText).movementMethod = LinkMovementMethod.getInstance()

            // Flipping isChecked here fires the checkbox's own change listener, so listeners also
            // see taps on the label.
            findViewById<TextView>(R.id.checkboxText).setOnClickListener {
                findViewById<CheckBox>(R.id.checkboxIcon).isChecked =
                    findViewById<CheckBox>(R.id.checkboxIcon).isChecked.not()
            }
            this@CheckedButton.setOnClickListener {
                findViewById<CheckBox>(R.id.checkboxIcon).isChecked =
                    findViewById<CheckBox>(R.id.checkboxIcon).isChecked.not()
            }
        }
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
        findViewById<CheckBox>(R.id.checkboxIcon).setOnCheckedChangeListener(listener)
    }

    fun setTitle(title: String){
        findViewById<TextView>(R.id.checkboxText).text = title
    }


    fun setTitle(title: Int){
        findViewById<TextView>(R.id.checkboxText).setText(title)
    }

    var checked: Boolean
        get() = findViewById<CheckBox>(R.id.checkboxIcon).isChecked
        set(value) {
            // Detaching the listener first means that setting the property from code does not fire
            // it. It is reattached right after.
            findViewById<CheckBox>(R.id.checkboxIcon).setOnCheckedChangeListener(null)
            findViewById<CheckBox>(R.id.checkboxIcon).isChecked = value
            findViewById<CheckBox>(R.id.checkboxIcon).setOnCheckedChangeListener(listener)
        }

    private companion object {
        const val CHECKED_INDEX = 0

        const val TEXT_INDEX = 1

        const val LAYOUT_INDEX = 2
    }
}

/**
 * Wraps the lambda as the listener and drops the button argument.
 */
fun CheckedButton.onCheckChanged(onChange: (Boolean) -> Unit) {
    setOnCheckedChangeListener { _, checked -> onChange(checked) }
}
