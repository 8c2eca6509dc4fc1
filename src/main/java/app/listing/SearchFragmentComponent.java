/*
 * Injection target the generated component implements for SearchFragment.
 */
package app.listing;

import uk.co.valroro.domain.search.SearchFragment;

public interface SearchFragmentComponent {
    void injectSearchFragment(SearchFragment searchFragment);
}
