/*
 * Obtains a HashtagsService by passing Retrofit to AppModule.hashtagsService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.hashtag.HashtagsService;

public final class HashtagsServiceFactory {
  public static HashtagsService hashtagsService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.hashtagsService(retrofit));
  }
}
