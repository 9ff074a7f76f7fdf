/*
 * Hosts the authentication screens inside the generic host layout, dismissing the soft keyboard
 * each time the activity pauses.
 */
package ru.dorsario.dorsario.ui.auth

import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.ui.base.BaseHostActivity
import ru.dorsario.dorsario.ui.common.ext.hideKeyboard

class AuthActivity : BaseHostActivity() {
    override val layout = R.layout.activity_host

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }
}
