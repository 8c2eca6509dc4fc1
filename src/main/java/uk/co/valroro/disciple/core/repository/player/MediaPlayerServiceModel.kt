/*
 * Snapshot of media player state held in read-only properties: playlist and index, playback and
 * error flags, timing, buffering progress and cover image. but() copies every field into a
 * MediaPlayerServiceModelBuilder, so a caller starts from the current values and changes only the
 * ones it needs.
 */
package uk.co.valroro.disciple.core.repository.player

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi
import uk.co.valroro.disciple.core.repository.music.model.entity.MusicAlbumTrack

class MediaPlayerServiceModel(
    val currentElapsed: Int = 0,
    val isPlaying: Boolean = false,
    val playlist: MutableList<MusicAlbumTrack> = mutableListOf(),
    val index: Int = 0,
    val autoNext: Boolean = false,
    val streaming: Boolean = false,
    val errored: Boolean = false,
    val stopped: Boolean = true,
    val trackPlayReported: Boolean = false,
    val downloadedTrack: Boolean = false,
    val dontStopPlayback: Boolean = false,
    val lastKnownAudioFocusState: Int = 0,
    val currentTrack: MusicAlbumTrack? = null,
    val trackStarted: Long = 0,
    val duration: Int = 0,
    val bufferedPercent: Int = 0,
    val prepared: Boolean = false,
    val isTrackLoaded: Boolean = false,
    val repeat: Boolean = false,
    val shuffle: Boolean = false,
    val imageCover: ImageFromApi? = null
) {

  /**
   * Arguments are passed by position, so their order must match the builder's constructor
   * parameters. The playlist is handed over as the same list object, not a copy, so changing it
   * through the builder also changes this snapshot.
   */
  fun but(): MediaPlayerServiceModelBuilder = MediaPlayerServiceModelBuilder(
      currentElapsed, isPlaying, playlist, index, autoNext, streaming,
      errored, stopped, trackPlayReported, downloadedTrack, dontStopPlayback, lastKnownAudioFocusState,
      currentTrack, trackStarted, duration, bufferedPercent, prepared, isTrackLoaded, repeat, shuffle,
      imageCover
  )
}
