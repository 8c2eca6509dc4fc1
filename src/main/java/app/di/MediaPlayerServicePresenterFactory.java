/*
 * Builds a MediaPlayerServicePresenter from a MusicRepository by calling
 * MediaPlayerModule.mediaPlayerPresenter.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.music.MusicRepository;
import uk.co.valroro.disciple.core.repository.player.MediaPlayerServicePresenter;

public final class MediaPlayerServicePresenterFactory {
  public static MediaPlayerServicePresenter mediaPlayerServicePresenter(MediaPlayerModule module,
      MusicRepository musicRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a
    // presenter returned from this factory is never null.
    return Preconditions.checkNotNullFromProvides(module.mediaPlayerPresenter(musicRepository));
  }
}
