/*
 * Phone registration screen: it takes the contact from its navigation arguments and gets
 * PhoneRegisterViewModel through the Kodein-bound ViewModelProvider.Factory.
 */
package ru.dorsario.dorsario.ui.auth.register.step2

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.navArgs
import org.kodein.di.direct
import org.kodein.di.generic.instance

class PhoneRegisterFragment : BaseRegisterFragment<PhoneRegisterViewModel>() {

    private val arg: PhoneRegisterFragmentArgs by navArgs()

    override val contact: String
        get() = arg.contact


    /**
     * Built on first access; the provider keeps one instance per fragment across configuration
     * changes.
     */
    override val viewModel: PhoneRegisterViewModel by lazy {
        ViewModelProviders.of(
            this,
            direct.instance<ViewModelProvider.Factory>()
        )[PhoneRegisterViewModel::class.java]
    }

}
