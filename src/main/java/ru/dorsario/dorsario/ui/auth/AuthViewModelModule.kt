/*
 * Declares a Kodein module of provider bindings for six view model classes, each built from
 * dependencies that the enclosing container resolves by type.
 */
package ru.dorsario.dorsario.ui.auth

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import ru.dorsario.dorsario.ui.auth.login.LoginViewModel
import ru.dorsario.dorsario.ui.auth.register.step1.RegisterEmailViewModel
import ru.dorsario.dorsario.ui.auth.register.step1.RegisterPhoneViewModel
import ru.dorsario.dorsario.ui.auth.register.step2.EmailRegisterViewModel
import ru.dorsario.dorsario.ui.auth.register.step2.PhoneRegisterViewModel
import ru.dorsario.dorsario.ui.auth.restore.RestorePasswordViewModel

/**
 * The module does nothing alone; its bindings become resolvable only after a Kodein container
 * imports it, and that container must also bind every type the instance() calls request.
 */
val authViewModelModule = Kodein.Module("authViewModelModule") {
    // provider runs this block on every retrieval, so each request gets a fresh LoginViewModel;
    // instance() infers the wanted type from each constructor parameter.
    bind<LoginViewModel>() with provider {
        LoginViewModel(
            instance(),
            instance()
        )
    }

    // If a constructor's parameter list changes, the instance() calls here must change to match.
    bind<RegisterPhoneViewModel>() with provider {
        RegisterPhoneViewModel(
            instance()
        )
    }

    bind<RegisterEmailViewModel>() with provider {
        RegisterEmailViewModel(
            instance()
        )
    }

    bind<EmailRegisterViewModel>() with provider {
        EmailRegisterViewModel(
            instance(),
            instance()
        )
    }

    bind<PhoneRegisterViewModel>() with provider {
        PhoneRegisterViewModel(
            instance(),
            instance()
        )
    }

    bind<RestorePasswordViewModel>() with provider {
        RestorePasswordViewModel(
            instance(),
            instance()
        )
    }
}
