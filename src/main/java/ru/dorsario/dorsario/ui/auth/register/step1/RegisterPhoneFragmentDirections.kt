/*
 * Builds navigation directions out of the phone-registration screen. One action carries no
 * arguments; the other packs the contact into a Bundle under the key "contact" for the destination
 * to read.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import ru.dorsario.dorsario.R

class RegisterPhoneFragmentDirections private constructor() {
    private data class ActionRegisterPhoneFragmentToPhoneRegisterFragment(
        val contact: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_registerPhoneFragment_to_phoneRegisterFragment
        /**
         * A new Bundle is built on each read, holding only the single contact string.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("contact", this.contact)
                return result
            }
    }

    companion object {
        fun actionRegisterPhoneFragmentToRegisterEmailFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_registerPhoneFragment_to_registerEmailFragment)

        fun actionRegisterPhoneFragmentToPhoneRegisterFragment(contact: String): NavDirections =
            ActionRegisterPhoneFragmentToPhoneRegisterFragment(contact)
    }
}
