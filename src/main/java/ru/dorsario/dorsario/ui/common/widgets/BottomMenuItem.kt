/*
 * A vertical bottom-menu entry that inflates an icon-and-title layout into itself and fills both
 * from the XML src and text attributes. It acts as a Checkable and exposes its checked flag as
 * android state_checked in its own drawable state. setChecked and toggle both go through
 * setStateChecked, which asks for new drawable state only when the flag really changes.
 */
package ru.dorsario.dorsario.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Checkable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ru.dorsario.dorsario.R

class BottomMenuItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), Checkable {

    private var stateChecked: Boolean = false

    init {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        orientation = VERTICAL
        inflate(context, R.layout.merge_bottom_menu_item, this)

        val srcIndex = 0
        val textIndex = 1

        // The indices follow the order of the attribute array passed here, so src is read at 0 and
        // text at 1.
        with(context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src, android.R.attr.text))) {
            val src = getDrawable(srcIndex)
            val text = getText(textIndex)
            recycle()

            findViewById<TextView>(R.id.titleView).text = text
            findViewById<ImageView>(R.id.iconView).setImageDrawable(src)
        }
    }

    /**
     * Drawable state is refreshed only on a real change, so repeated setChecked(true) calls cause
     * no redraw work.
     */
    private fun setStateChecked(value: Boolean) {
        if (value != stateChecked) {
            stateChecked = value
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean {
        return stateChecked
    }

    override fun setChecked(checked: Boolean) {
        setStateChecked(checked)
    }

    override fun toggle() {
        setStateChecked(!stateChecked)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved so mergeDrawableStates has room to add state_checked to the
        // array from the superclass.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        return drawableState
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(
            android.R.attr.state_checked
        )
    }
}
