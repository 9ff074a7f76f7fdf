/*
 * Provides a typed NavDirections for the navigation action from the login screen to password
 * restore, which carries no arguments.
 */
package ru.dorsario.dorsario.ui.auth.login

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import ru.dorsario.dorsario.R

class LoginFragmentDirections private constructor() {
    companion object {
        fun actionLoginFragmentToRestorePasswordFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_loginFragment_to_restorePasswordFragment)

    }
}
