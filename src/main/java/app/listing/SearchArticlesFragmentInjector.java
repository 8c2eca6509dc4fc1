/*
 * Assigns each dependency of a SearchArticlesFragment to its field through one static method per
 * field. By name, injectViewModelFactory fills paywallNavigationFactory and injectEventTracker
 * fills postTracker. The view model arrives as a Provider, so none is created at injection time.
 */
package app.listing;

import paywall.PaywallNavigation;

import uk.co.valroro.disciple.core.repository.subscription.SubscriptionRepository;
import uk.co.valroro.domain.search.SearchArticlesFragment;

import ui.AnalyticsEvents;

public final class SearchArticlesFragmentInjector {
    public static void injectLazyPresenter(SearchArticlesFragment searchArticlesFragment, javax.inject.Provider<SearchViewModel> provider) {
        searchArticlesFragment.viewModelProvider = provider;
    }

    public static void injectViewModelFactory(SearchArticlesFragment searchArticlesFragment, PaywallNavigation.Factory factory) {
        searchArticlesFragment.paywallNavigationFactory = factory;
    }

    public static void injectEventTracker(SearchArticlesFragment searchArticlesFragment, AnalyticsEvents analyticsEvents) {
        searchArticlesFragment.postTracker = analyticsEvents;
    }

    /**
     * No null check; a null repository is stored as is.
     */
    public static void injectSubscriptionRepository(SearchArticlesFragment searchArticlesFragment, SubscriptionRepository subscriptionRepository) {
        searchArticlesFragment.subscriptionRepository = subscriptionRepository;
    }
}
