package app.di;

import inject.Factory;

import internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

public final class RallavikServiceFactory implements Factory {
  /**
   * Builds the service from Retrofit. A null module result is rejected.
   */
  public static RallavikService rallavikService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.rallavikService(retrofit));
  }
}
