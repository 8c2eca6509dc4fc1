/*
 * Builds a MusicRepository around a MusicService through AppModule.musicRepository, throwing
 * NullPointerException if the module returns null.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.music.MusicRepository;
import uk.co.valroro.disciple.core.service.music.MusicService;

public final class MusicRepositoryFactory {
  public static MusicRepository musicRepository(AppModule module, MusicService service) {
    return Preconditions.checkNotNullFromProvides(module.musicRepository(service));
  }
}
