/*
 * Obtains a StickersService by passing Retrofit to AppModule.stickersService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.stickers.StickersService;

public final class StickersServiceFactory {
  public static StickersService stickersService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.stickersService(retrofit));
  }
}
