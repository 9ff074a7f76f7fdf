/*
 * Blurs a TextView's glyphs with a mask filter, and sets text while hiding views whose text is
 * null or empty. The array form shows or hides a whole group together.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.graphics.BlurMaskFilter
import android.view.View
import android.widget.TextView

fun TextView.blur() {
    // BlurMaskFilter is only drawn under software rendering, so the view's layer is switched
    // first.
    setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    // The radius scales with the text size, so 48px text gives a 16px blur.
    val radius: Float = textSize / BLUR_KOEF
    val filter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
    paint.maskFilter = filter
}

fun TextView.clearBlur() {
    paint.maskFilter = null
}

private const val BLUR_KOEF = 3f

fun TextView.setVisibleText(
    text: CharSequence?,
    invisibility: Int = View.GONE
) {
    setText(text)
    visible(!text.isNullOrEmpty(), invisibility)
}

fun Array<out View>.setVisibleText(text: CharSequence?, setFirstTextOnly: Boolean = false) {
    if (text.isNullOrEmpty()) {
        forEach { v -> v.visible = false }
    } else {
        var wasTextImplanted = false
        // Views that are not TextViews are still shown but never get text.
        forEach { v ->
            v.visible = true
            if (!wasTextImplanted) {
                // При setFirstTextOnly текст получает только первый TextView
                if(v is TextView){
                    v.setText(text)
                    wasTextImplanted = setFirstTextOnly
                }
            }
        }
    }
}
