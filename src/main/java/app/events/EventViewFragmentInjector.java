/*
 * Fills the dependency fields of an EventViewFragment, each static method assigning its argument
 * to one field with no checks, so a null argument simply leaves that field null. The names do not
 * follow the fields: injectNavigator sets eventTimeFactory and injectViewModelFactory sets
 * paywallNavigationFactory.
 */
package app.events;

import paywall.PaywallNavigation;

import uk.co.valroro.disciple.core.deeplink.ButtonNavigation;
import uk.co.valroro.disciple.core.deeplink.DeepLinkExecutor;
import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.domain.events.EventViewFragment;

public final class EventViewFragmentInjector {
    public static void injectNavigator(EventViewFragment eventViewFragment, EventTimeFormatter eventTimeFormatter) {
        eventViewFragment.eventTimeFactory = eventTimeFormatter;
    }

    /**
     * Stores the Provider itself, not a view model, so no EventsViewModel is created at injection
     * time.
     */
    public static void injectLazyPresenter(EventViewFragment eventViewFragment, javax.inject.Provider<EventsViewModel> provider) {
        eventViewFragment.viewModelProvider = provider;
    }

    @DeepLinkExecutor.FragmentScoped
    public static void injectDeepLinkExecutor(EventViewFragment eventViewFragment, DeepLinkExecutor deepLinkExecutor) {
        eventViewFragment.deepLinkExecutor = deepLinkExecutor;
    }

    public static void injectButtonNavigation(EventViewFragment eventViewFragment, ButtonNavigation buttonNavigation) {
        eventViewFragment.buttonNavigation = buttonNavigation;
    }

    public static void injectViewModelFactory(EventViewFragment eventViewFragment, PaywallNavigation.Factory factory) {
        eventViewFragment.paywallNavigationFactory = factory;
    }

    public static void injectAccountRepository(EventViewFragment eventViewFragment, AccountRepository accountRepository) {
        eventViewFragment.accountRepository = accountRepository;
    }
}
