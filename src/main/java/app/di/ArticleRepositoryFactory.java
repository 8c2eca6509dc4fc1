/*
 * Builds an ArticleRepository around an ArticleService through AppModule.articleRepository,
 * throwing NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.article.ArticleRepository;
import uk.co.valroro.disciple.core.service.article.ArticleService;

public final class ArticleRepositoryFactory {
  public static ArticleRepository articleRepository(AppModule module, ArticleService service) {
    return Preconditions.checkNotNullFromProvides(module.articleRepository(service));
  }
}
