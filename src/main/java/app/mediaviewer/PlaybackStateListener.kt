/*
 * Forwards ExoPlayer callbacks to an Rx emitter as PlayerListenerEvent values. A state change
 * carries only the new state; an error carries the player's current state plus the exception.
 * After the emitter is disposed, nothing is emitted.
 */
package app.mediaviewer

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import io.reactivex.ObservableEmitter

class PlaybackStateListener(
    private val emitter: ObservableEmitter<PlayerListenerEvent>,
    private val exoPlayer: ExoPlayer
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (!emitter.isDisposed) {
            emitter.onNext(
                PlayerListenerEvent(
                    playbackState
                )
            )
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (!emitter.isDisposed) {
            // The error callback has no state argument, so the state is read from the player.
            emitter.onNext(
                PlayerListenerEvent(exoPlayer.playbackState, error)
            )
        }
    }
}
