/*
 * Supplies the email registration screen with its contact from navigation arguments and a view
 * model built by the injected factory.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import org.kodein.di.direct
import org.kodein.di.generic.instance

class EmailRegisterFragment : BaseRegisterFragment<EmailRegisterViewModel>() {
    private val arg: EmailRegisterFragmentArgs by navArgs()

    override val contact: String
        get() = arg.contact

    /**
     * Lazy, so the factory is looked up on first use; ViewModelProviders keeps the instance for
     * this fragment across configuration changes.
     */
    override val viewModel: EmailRegisterViewModel by lazy {
        ViewModelProviders.of(this, direct.instance<ViewModelProvider.Factory>())
            .get(EmailRegisterViewModel::class.java)
    }
}
