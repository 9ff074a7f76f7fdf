package ru.dorsario.dorsario.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.kodein.di.DKodein
import org.kodein.di.Kodein
import org.kodein.di.TT
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import ru.dorsario.dorsario.ui.auth.authViewModelModule
import ru.dorsario.dorsario.ui.main.MainViewModel

/**
 * View models and the factory every screen hands to ViewModelProviders.
 */
val viewModelModule = Kodein.Module("viewModelModule") {
    import(authViewModelModule)

    // This is a provider, not a singleton, so each request builds a new instance. The four
    // instance() calls resolve by constructor parameter type.
    bind<MainViewModel>() with provider {
        MainViewModel(
            instance(),
            instance(),
            instance(),
            instance()
        )
    }

    // One factory for the whole app. It reads bindings only when a view model is created.
    bind<ViewModelProvider.Factory>() with singleton { ViewModelFactory(dkodein) }
}

/**
 * Builds each view model from its binding in the container.
 */
class ViewModelFactory(private val kodein: DKodein) : ViewModelProvider.Factory {
    /**
     * A view model class with no binding here makes Instance throw.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = kodein.Instance(TT(modelClass))
}
