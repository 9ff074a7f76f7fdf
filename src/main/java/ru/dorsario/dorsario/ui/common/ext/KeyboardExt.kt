/*
 * Hides or shows the soft keyboard through InputMethodManager and guesses whether it is open by
 * comparing the screen height with the window's visible area. isKeyboardOpen relies on
 * getRootView, getScreenHeight and convertDpToPx.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlin.math.min
import kotlin.math.roundToInt

fun Activity?.hideKeyboard() {
    if (this == null) return
    val inputMethodManager =
        this.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    // With no focused view, a new View is used in its place so there is still a view to read a
    // window token from.
    inputMethodManager.hideSoftInputFromWindow(
        (currentFocus ?: View(this)).windowToken,
        0
    )
}

fun EditText?.hideKeyboard() {
    if (this == null) return
    val imm = this.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

fun Context.showKeyboard(view: EditText?) {
    if (view == null) return
    view.requestFocus()
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)
}

internal fun Activity.getRootView(): View {
    return findViewById(android.R.id.content)
}

internal fun Context.convertDpToPx(dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp, resources.displayMetrics
    )
}
internal fun Activity.isKeyboardOpen(): Boolean {
    val visibleBounds = Rect()
    this.getRootView().getWindowVisibleDisplayFrame(visibleBounds)

    // Using the smaller of the two heights means a shrink in either one widens the gap.
    val diff = getScreenHeight() - min(getRootView().height, visibleBounds.height())

    // The gap must exceed 50dp. At density 2.0 that is 100px, so a 2000px screen with a 1200px
    // visible frame gives a gap of 800 and counts as open.
    return diff > convertDpToPx(50F).roundToInt()
}

internal fun Activity.isKeyboardClosed(): Boolean {
    return !this.isKeyboardOpen()
}

fun Activity?.getScreenHeight(): Int {
    // A null activity yields 0.
    if (this == null) {
        return 0
    }

    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}
