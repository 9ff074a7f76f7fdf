/*
 * Builds the navigation requests that leave the email screen. One is a plain action to the phone
 * screen. The other goes to the next step and packs the entered contact into a Bundle under the
 * key "contact".
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import ru.dorsario.dorsario.R

class RegisterEmailFragmentDirections private constructor() {
  companion object {
    fun actionRegisterEmailFragmentToRegisterPhoneFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_registerEmailFragment_to_registerPhoneFragment)

    fun actionRegisterEmailFragmentToEmailRegisterFragment(contact: String): NavDirections =
        ActionRegisterEmailFragmentToEmailRegisterFragment(contact)
  }

  private data class ActionRegisterEmailFragmentToEmailRegisterFragment(
    val contact: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_registerEmailFragment_to_emailRegisterFragment

    /**
     * A new Bundle is built on every read.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("contact", this.contact)
        return result
      }
  }
}
