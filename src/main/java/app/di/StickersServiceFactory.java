package app.di;

import inject.Factory;

import internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.stickers.StickersService;

public final class StickersServiceFactory implements Factory {
  /**
   * Builds the service from Retrofit. A null module result is rejected.
   */
  public static StickersService stickersService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.stickersService(retrofit));
  }
}
