/*
 * Injection target the generated component implements for SearchMembersFragment.
 */
package app.listing;

import uk.co.valroro.domain.search.SearchMembersFragment;

public interface SearchMembersFragmentComponent {
    void injectSearchMembersFragment(SearchMembersFragment searchMembersFragment);
}
