/*
 * Obtains an ArticleService by passing Retrofit to AppModule.articleService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.article.ArticleService;

public final class ArticleServiceFactory {
  public static ArticleService articleService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.articleService(retrofit));
  }
}
