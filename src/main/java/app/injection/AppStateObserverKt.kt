/*
 * Connects an activity to app-state observation by getting dependencies from a Hilt entry point
 * and building a PaywallViewModel through the activity's ViewModelProvider. It then registers an
 * AppStateViewObserver that holds the activity, that view model and the paywall navigation
 * factory.
 */
package app.injection

import androidx.lifecycle.ViewModelProvider
import dagger.hilt.EntryPoints
import uk.co.valroro.activity.AppStateViewObserver
import app.ui.window.BaseViewModelFactory as ViewModelFactory
import androidx.fragment.app.FragmentActivity

fun FragmentActivity.observeAppState() {
    val deps: AppStateViewObserver.Dependencies =
        EntryPoints.get(applicationContext, AppStateViewObserver.Dependencies::class.java)


    val appStateViewModel = deps.getAppStateViewModel()
    val paywallNavigationFactory = deps.paywallNavigationFactory()

    // The factory lambda runs only when this activity's store has no PaywallViewModel yet, so a
    // recreated activity reuses the stored instance.
    val viewModel = ViewModelProvider(this, ViewModelFactory {
        appStateViewModel.get()
    })[PaywallViewModel::class.java]

    // The observer is bound to this activity's lifecycle
    val observer = AppStateViewObserver(this, viewModel, paywallNavigationFactory)
    lifecycle.addObserver(observer)
}
