package ru.dorsario.dorsario.ui.common.ext

import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Calls back with true when the soft keyboard opens and false when it closes, until the activity
 * pauses.
 */
class KeyboardEventListener(
    private val activity: FragmentActivity,
    private val callback: (isOpen: Boolean) -> Unit
) : DefaultLifecycleObserver {

    /**
     * Seeded with the current state, so the first layout pass does not report a change that did
     * not happen.
     */
    private var wasOpen = activity.isKeyboardOpen()

    private val listener = ViewTreeObserver.OnGlobalLayoutListener {
        val isOpen = activity.isKeyboardOpen()
        // Global layout fires on every pass. Only a real open or close reaches the callback.
        if (isOpen != wasOpen) {
            wasOpen = isOpen
            callback(isOpen)
        }
    }

    init {
        activity.getRootView().viewTreeObserver.addOnGlobalLayoutListener(listener)
        activity.lifecycle.addObserver(this)
    }

    /**
     * Detaches on the first pause. After resuming, a new listener has to be created to hear events
     * again.
     */
    override fun onPause(owner: LifecycleOwner) {
        activity.getRootView().viewTreeObserver.removeOnGlobalLayoutListener(listener)
        activity.lifecycle.removeObserver(this)
    }
}
