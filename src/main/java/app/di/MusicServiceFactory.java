package app.di;

import inject.Factory;

import internal.Preconditions;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.service.music.MusicService;

public final class MusicServiceFactory implements Factory {
  /**
   * Builds the service from Retrofit. A null module result is rejected.
   */
  public static MusicService musicService(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.musicService(retrofit));
  }
}
