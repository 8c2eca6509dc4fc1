/*
 * Obtains a MusicService by passing Retrofit to AppModule.musicService, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.music.MusicService;

public final class MusicServiceFactory {
  public static MusicService musicService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.musicService(retrofit));
  }
}
