/*
 * Loads items into a Groupie adapter, diffing asynchronously when both lists are small, else
 * clearing and re-adding.
 */
package ru.dorsario.dorsario.ui.common.ext

import com.xwray.groupie.Group
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.OnAsyncUpdateListener

private const val UPDATE_THRESHOLD = 100

fun <VH : GroupieViewHolder> GroupAdapter<VH>.updateOrReplace(items: List<Group>, onAsyncUpdateListener: (() -> Unit)? = null) {
    // E.g. 80 current and 150 new items skip diffing.
    if (items.size <= UPDATE_THRESHOLD && itemCount <= UPDATE_THRESHOLD) {
        updateAsync(items, onAsyncUpdateListener?.let { listener -> OnAsyncUpdateListener { listener() } })
    } else {
        clear()
        addAll(items)
        // Called synchronously on this path.
        onAsyncUpdateListener?.invoke()
    }
}
