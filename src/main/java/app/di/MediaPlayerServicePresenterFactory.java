package app.di;

import inject.Factory;

import internal.Preconditions;

import uk.co.valroro.disciple.core.repository.music.MusicRepository;
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServicePresenter;

public final class MediaPlayerServicePresenterFactory implements Factory {
  /**
   * Comes from MediaPlayerModule, not AppModule, and needs the music repository. A null result
   * from the module is rejected.
   */
  public static MediaPlayerServicePresenter mediaPlayerServicePresenter(MediaPlayerModule module,
      MusicRepository musicRepository) {
    return Preconditions.checkNotNullFromProvides(module.mediaPlayerPresenter(musicRepository));
  }
}
