/*
 * Gives the registration host the same web registration and login actions as the auth host, each
 * delegated to NavGraphWebDirections.
 */
package ru.dorsario.dorsario.ui.auth

import androidx.navigation.NavDirections
import ru.dorsario.dorsario.NavGraphWebDirections

class RegistrationActivityDirections private constructor() {
    companion object {
        fun actionWebRegActivity(): NavDirections = NavGraphWebDirections.actionWebRegActivity()

        fun actionWebLoginActivity(): NavDirections = NavGraphWebDirections.actionWebLoginActivity()
    }
}
