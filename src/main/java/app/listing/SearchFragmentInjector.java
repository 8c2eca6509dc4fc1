/*
 * Sets the dependency fields of a SearchFragment, one plain assignment per static method.
 * injectViewModelFactory fills paywallNavigationFactory and injectEventTracker fills postTracker;
 * the view model is held as a Provider until the fragment asks for it.
 */
package app.listing;

import paywall.PaywallNavigation;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.domain.search.SearchFragment;

import ui.AnalyticsEvents;

public final class SearchFragmentInjector {
    public static void injectLazyPresenter(SearchFragment searchFragment, javax.inject.Provider<SearchViewModel> provider) {
        searchFragment.viewModelProvider = provider;
    }

    public static void injectAccountRepository(SearchFragment searchFragment, AccountRepository accountRepository) {
        searchFragment.accountRepository = accountRepository;
    }

    public static void injectViewModelFactory(SearchFragment searchFragment, PaywallNavigation.Factory factory) {
        searchFragment.paywallNavigationFactory = factory;
    }

    public static void injectEventTracker(SearchFragment searchFragment, AnalyticsEvents analyticsEvents) {
        searchFragment.postTracker = analyticsEvents;
    }
}
