/*
 * Lets the fragment's Dagger component inject an ArticleFragment entry point.
 */
package uk.co.valroro.domain.article;

public interface ArticleInjector {
    void injectArticle(ArticleFragment.EntryPoint entryPoint);
}
