/*
 * Obtains a RallavikService by passing Retrofit to AppModule.rallavikService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

public final class RallavikServiceFactory {
  public static RallavikService rallavikService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.rallavikService(retrofit));
  }
}
