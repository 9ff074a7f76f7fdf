/*
 * A frame holding an icon and a label, inflated from merge_tab_button and filled from the icon and
 * text XML attributes.
 */
package ru.dorsario.dorsario.ui.common.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import ru.dorsario.dorsario.R

class TabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    init {
        // obtainStyledAttributes expects attribute ids in ascending order
        val attributes = intArrayOf(R.attr.icon, android.R.attr.text).sorted().toIntArray()
        with(context.obtainStyledAttributes(attrs, attributes)) {
            // Each index is looked up in the sorted array, so it stays correct whichever attribute
            // id is smaller.
            val icon = getDrawable(attributes.indexOf(R.attr.icon))
            val text = getString(attributes.indexOf(android.R.attr.text))
            recycle()

            inflate(context, R.layout.merge_tab_button, this@TabButton)
            findViewById<ImageView>(R.id.tabButtonIcon).setImageDrawable(icon)
            findViewById<TextView>(R.id.tabButtonText).text = text
        }
    }
}
