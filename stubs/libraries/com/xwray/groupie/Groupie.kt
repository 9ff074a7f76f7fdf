/*
 * Stand-in for the Groupie library (com.xwray.groupie), which the registry doesn't serve: only the
 * members the app calls. GroupAdapter keeps the groups it is given; it draws nothing.
 */
package com.xwray.groupie

interface Group {
    fun getItemCount(): Int
}

open class GroupieViewHolder

fun interface OnAsyncUpdateListener {
    fun onUpdateComplete()
}

open class GroupAdapter<VH : GroupieViewHolder> {

    private val groups = mutableListOf<Group>()

    val itemCount: Int
        get() = groups.sumOf { it.getItemCount() }

    /**
     * Replaces the groups; the listener is called once they stand.
     */
    fun updateAsync(newGroups: List<Group>, onAsyncUpdateListener: OnAsyncUpdateListener?) {
        groups.clear()
        groups.addAll(newGroups)
        // Called before returning here; Groupie diffs off the main thread first.
        onAsyncUpdateListener?.onUpdateComplete()
    }

    fun clear() {
        groups.clear()
    }

    fun addAll(newGroups: Collection<Group>) {
        groups.addAll(newGroups)
    }
}
