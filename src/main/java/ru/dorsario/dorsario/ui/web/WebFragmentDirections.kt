/*
 * Exposes the web fragment's two navigation actions by delegating each to its
 * NavGraphWebDirections factory unchanged.
 */
package ru.dorsario.dorsario.ui.web

import androidx.navigation.NavDirections
import ru.dorsario.dorsario.NavGraphWebDirections

class WebFragmentDirections private constructor() {
  companion object {
    fun actionWebLoginActivity(): NavDirections = NavGraphWebDirections.actionWebLoginActivity()

    fun actionWebRegActivity(): NavDirections = NavGraphWebDirections.actionWebRegActivity()
  }
}
