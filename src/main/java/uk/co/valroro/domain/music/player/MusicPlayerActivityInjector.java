/*
 * HiltMusicPlayerActivity casts its component to this type to inject itself.
 */
package uk.co.valroro.domain.music.player;

public interface MusicPlayerActivityInjector {
  void inject(MusicPlayerActivity.EntryPoint entryPoint);
}
