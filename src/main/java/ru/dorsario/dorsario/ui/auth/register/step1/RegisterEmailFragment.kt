/*
 * Email version of the registration contact screen. It supplies the email texts and input type and
 * hides the greeting. It navigates either to the phone screen or forward, passing the entered
 * email as the "contact" argument. The class is open so that RegisterEmailFragmentOrder can reuse
 * it.
 */
package ru.dorsario.dorsario.ui.auth.register.step1

import android.text.InputType

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import org.kodein.di.direct
import org.kodein.di.generic.instance

import ru.dorsario.dorsario.R

open class RegisterEmailFragment : BaseRegisterContactFragment<RegisterEmailViewModel>() {
    /**
     * Created lazily on first use in onViewCreated, using the injected factory, and scoped to this
     * fragment.
     */
    override val viewModel: RegisterEmailViewModel by lazy {
        ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>())
            .get(RegisterEmailViewModel::class.java)
    }

    override fun getOtherWayClickAction() {
        findNavController().navigate(R.id.action_registerEmailFragment_to_registerPhoneFragment)
    }

    override fun getProceedClickAction(contact: String) {
        findNavController().navigate(RegisterEmailFragmentDirections.actionRegisterEmailFragmentToEmailRegisterFragment(contact))
    }

    override fun getContactViewHint(): Int = R.string.auth_hint_email

    override fun getContactViewTitle(): Int = R.string.auth_input_title_email

    override fun getOtherWayButtonTitle(): Int = R.string.auth_using_phone

    override fun getInputType(): Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

    override fun needShowGreeting(): Boolean = false
}
