/*
 * Injection target the generated component implements for SearchArticlesFragment.
 */
package app.listing;

import uk.co.valroro.domain.search.SearchArticlesFragment;

public interface SearchArticlesFragmentComponent {
    void injectSearchArticlesFragment(SearchArticlesFragment searchArticlesFragment);
}
