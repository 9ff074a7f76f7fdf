/*
 * Sets one visibility on many views, and inflates a layout for a parent, cast to the caller's view
 * type.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun Array<out View>.visible(visible: Boolean, invisibility: Int = View.GONE) {
    forEach { v -> v.visible(visible, invisibility) }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> inflate(parent: ViewGroup, layoutId: Int): T {
    // The parent only supplies layout params, and the caller adds the view.
    return LayoutInflater.from(parent.context)
        .inflate(layoutId, parent, false) as T
}
