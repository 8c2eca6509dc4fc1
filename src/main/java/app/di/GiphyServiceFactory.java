/*
 * Obtains a GiphyService by passing Retrofit to AppModule.giphyService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.giphy.GiphyService;

public final class GiphyServiceFactory {
  public static GiphyService giphyService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.giphyService(retrofit));
  }
}
