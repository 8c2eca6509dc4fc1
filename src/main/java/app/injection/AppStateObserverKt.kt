package app.injection

import androidx.fragment.app.h_2
import androidx.lifecycle.ViewModelProvider
import sd.a_2
import uk.co.valroro.activity.AppStateViewObserver
import app.ui.window.ViewModelFactory

fun h_2.observeAppState() {
    val deps: AppStateViewObserver.Dependencies =
        a_2.a(applicationContext, AppStateViewObserver.Dependencies::class.java)


    val appStateViewModel = deps.appStateViewModel
    val paywallNavigationFactory = deps.paywallNavigationFactory

    // The factory is only called when no PaywallViewModel exists for this activity yet, so one
    // instance survives configuration changes.
    val viewModel = ViewModelProvider(this, ViewModelFactory {
        appStateViewModel.get()
    })[PaywallViewModel::class.java]

    // The observer is bound to this activity's lifecycle
    val observer = AppStateViewObserver(this, viewModel, paywallNavigationFactory)
    h().a(observer)
}
