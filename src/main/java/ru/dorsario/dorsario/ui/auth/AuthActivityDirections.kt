/*
 * Exposes the two web navigation actions of the shared web graph under this activity's name,
 * passing each call straight to NavGraphWebDirections.
 */
package ru.dorsario.dorsario.ui.auth

import androidx.navigation.NavDirections
import ru.dorsario.dorsario.NavGraphWebDirections

class AuthActivityDirections private constructor() {
    companion object   {
        fun actionWebRegActivity(): NavDirections = NavGraphWebDirections.actionWebRegActivity()

        fun actionWebLoginActivity(): NavDirections = NavGraphWebDirections.actionWebLoginActivity()
    }
}
