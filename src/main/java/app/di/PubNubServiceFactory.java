/*
 * Obtains a PubNubService by passing Retrofit to AppModule.pubNubService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.pubnub.PubNubService;

public final class PubNubServiceFactory {
  public static PubNubService pubNubService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.pubNubService(retrofit));
  }
}
