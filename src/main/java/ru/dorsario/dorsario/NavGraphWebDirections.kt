/*
 * Navigation directions for the web graph: each factory returns an action-only NavDirections
 * holding just an action id, to be passed to NavController.navigate.
 */
package ru.dorsario.dorsario

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class NavGraphWebDirections private constructor() {
  companion object {
    fun actionWebLoginActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_web_loginActivity)

    fun actionWebRegActivity(): NavDirections =
        ActionOnlyNavDirections(R.id.action_web_regActivity)
  }
}
