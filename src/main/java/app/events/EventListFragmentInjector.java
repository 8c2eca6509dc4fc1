/*
 * Hands each dependency to an EventListFragment by assigning it straight to one of the fragment's
 * fields, one static method per field, so the methods can run in any order once the fragment
 * exists. The method names do not always match the field they fill: injectNavigator sets
 * eventTimeFactory, injectLazyPresenter sets viewModelProvider and injectListPresenter sets
 * navigationHandler.
 */
package app.events;

import app.nav.AppNavigator;

import uk.co.valroro.disciple.core.deeplink.ButtonNavigation;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.domain.events.EventListFragment;

public final class EventListFragmentInjector {
    public static void injectNavigator(EventListFragment eventListFragment, EventTimeFormatter eventTimeFormatter) {
        eventListFragment.eventTimeFactory = eventTimeFormatter;
    }

    /**
     * A Provider is stored rather than an EventsViewModel, so no view model is created here; one
     * is only obtained when the fragment calls get().
     */
    public static void injectLazyPresenter(EventListFragment eventListFragment, javax.inject.Provider<EventsViewModel> provider) {
        eventListFragment.viewModelProvider = provider;
    }

    public static void injectListPresenter(EventListFragment eventListFragment, AppNavigator appNavigator) {
        eventListFragment.navigationHandler = appNavigator;
    }

    @DeepLinkExecutor.FragmentScoped
    public static void injectDeepLinkExecutor(EventListFragment eventListFragment, DeepLinkExecutor deepLinkExecutor) {
        eventListFragment.deepLinkExecutor = deepLinkExecutor;
    }

    public static void injectButtonNavigation(EventListFragment eventListFragment, ButtonNavigation buttonNavigation) {
        eventListFragment.buttonNavigation = buttonNavigation;
    }

    public static void injectAccountRepository(EventListFragment eventListFragment, AccountRepository accountRepository) {
        eventListFragment.accountRepository = accountRepository;
    }
}
