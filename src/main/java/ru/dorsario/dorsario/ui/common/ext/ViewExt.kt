/*
 * Shortcuts for spinner selection, click listeners on groups of views, and visibility, where
 * hiding means GONE unless another state is passed. showOnly and selectOnly turn one item on and
 * the rest off.
 */
package ru.dorsario.dorsario.ui.common.ext

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import ru.dorsario.dorsario.ui.common.widgets.BottomMenuItem
import ru.dorsario.dorsario.ui.common.widgets.SimpleOnItemSelectedListener

fun <T> Spinner.onItemSelected(onSelectionChanged: (selected: T)->Unit){
    this.setOnItemSelectedListener(object: SimpleOnItemSelectedListener(){
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            // The cast to T is unchecked, so the caller must match T to the adapter's item type.
            @Suppress("UNCHECKED_CAST")
            onSelectionChanged(parent.adapter.getItem(position) as T)
        }
    })
}

fun <T : View> Array<out T>.setOnClickListener(clicked: (v: View) -> Unit){
    forEach { v ->
        v.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) = clicked(view)
        })
    }
}

var View.visible: Boolean
    get() = visibility == View.VISIBLE
    set(value) {
        // Setting false hides the view with GONE, while the getter reports true only for VISIBLE.
        visible(value)
    }

fun View.visible(visible: Boolean, invisibility: Int = View.GONE) {
    visibility = if (visible) View.VISIBLE else invisibility
}

/**
 * The JVM name avoids a clash with the setVisible setter generated for the visible property.
 */
@JvmName("setVisibleOrGone")
fun View.setVisible(visible: Boolean) = visible(visible)

fun showOnly(toShow: View, vararg toHide: View) {
    toShow.visible = true
    toHide.forEach { v -> v.visible = false }
}

fun selectOnly(toSelect: BottomMenuItem?, vararg toUnselect: BottomMenuItem) {
    // A null item is skipped, but the other items are still unchecked.
    toSelect?.let {
        toSelect.setChecked(true)
    }

    toUnselect.forEach { it.setChecked(false) }
}

fun View.showOnly(show: Int, vararg toHide: Int) {
    // Every id must exist under this view.
    findViewById<View>(show).visible = true
    toHide.forEach { id -> findViewById<View>(id).visible = false }
}
