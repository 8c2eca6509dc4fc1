/*
 * The component is cast to this type to fill the fields of the player service.
 */
package playback;

import uk.co.valroro.domain.music.player.service.MediaPlayerService3;

/**
 * Implemented by the service component that base.BaseService gets from its component manager; it
 * fills the music playback service's fields.
 */
public interface PlaybackServiceInjector {
  void inject(MediaPlayerService3 service);
}
