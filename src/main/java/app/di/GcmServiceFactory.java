/*
 * Obtains a GcmService by passing Retrofit to AppModule.gcmService, throwing NullPointerException
 * if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.gcm.GcmService;

public final class GcmServiceFactory {
  public static GcmService gcmService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.gcmService(retrofit));
  }
}
