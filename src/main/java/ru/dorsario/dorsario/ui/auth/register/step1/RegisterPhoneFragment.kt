/*
 * Phone-number variant of the contact-entry registration step. It gives the shared base fragment
 * the phone input type and phone strings, switches to the email variant from the alternate button,
 * and on proceed hands the entered contact to the next step.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import android.text.InputType
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import org.kodein.di.direct
import org.kodein.di.generic.instance
import ru.dorsario.dorsario.R

open class RegisterPhoneFragment : BaseRegisterContactFragment<RegisterPhoneViewModel>() {

    override val viewModel by lazy {
        ViewModelProviders.of(
            this,
            direct.instance<ViewModelProvider.Factory>()
        ).get(RegisterPhoneViewModel::class.java)
    }
    override fun getInputType(): Int = InputType.TYPE_CLASS_PHONE
    override fun getContactViewHint(): Int = R.string.auth_hint_phone
    override fun getContactViewTitle(): Int = R.string.auth_input_title_phone
    override fun getOtherWayButtonTitle(): Int = R.string.auth_using_email
    override fun getOtherWayClickAction() {
        findNavController().navigate(R.id.action_registerPhoneFragment_to_registerEmailFragment)
    }

    /**
     * Every non-digit is stripped before navigating, so "+7 (900) 123-45-67" arrives as
     * "79001234567".
     */
    override fun getProceedClickAction(contact: String) {
        findNavController().navigate(
            RegisterPhoneFragmentDirections.actionRegisterPhoneFragmentToPhoneRegisterFragment(
                contact.replace("[^0-9]".toRegex(), "")
            )
        )
    }

    /**
     * The plain registration flow shows no greeting; RegisterPhoneFragmentOrder overrides this.
     */
    override fun needShowGreeting(): Boolean {
        return false
    }
}
