/*
 * Sets the three dependency fields of a SearchMembersFragment by direct assignment, with no
 * checks. injectEventTracker fills postTracker, and the view model is kept as a Provider.
 */
package app.listing;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.domain.search.SearchMembersFragment;

import ui.AnalyticsEvents;

public final class SearchMembersFragmentInjector {
    public static void injectLazyPresenter(SearchMembersFragment searchMembersFragment, javax.inject.Provider<SearchViewModel> provider) {
        searchMembersFragment.viewModelProvider = provider;
    }

    /**
     * A null tracker is stored as is.
     */
    public static void injectEventTracker(SearchMembersFragment searchMembersFragment, AnalyticsEvents analyticsEvents) {
        searchMembersFragment.postTracker = analyticsEvents;
    }

    public static void injectAccountRepository(SearchMembersFragment searchMembersFragment, AccountRepository accountRepository) {
        searchMembersFragment.accountRepository = accountRepository;
    }
}
