/*
 * Immutable snapshot of player state, controller visibility, playing flag and last error, built by
 * observeCombinedState. Its toString adds a readable name for the playback state.
 */
package app.mediaviewer

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Holds playbackState, isControllerFullyVisible, isPlaying and playbackException together.
 */
data class PlayerCombinedState(
    val playbackState: Int,
    val isControllerFullyVisible: Boolean,
    val isPlaying: Boolean,
    val playbackException: PlaybackException?
) {

    /**
     * Unknown state values print an empty name; the number itself is always printed after it.
     */
    override fun toString(): String {
        return "PlayerCombinedState(state=${
            when (playbackState) {
                Player.STATE_IDLE -> "STATE_IDLE"
                Player.STATE_BUFFERING -> "STATE_BUFFERING"
                Player.STATE_READY -> "STATE_READY"
                Player.STATE_ENDED -> "STATE_ENDED"
                else -> ""
            }
        }, playbackState=$playbackState, isControllerFullyVisible=$isControllerFullyVisible, isPlaying=$isPlaying, playbackException=$playbackException)"
    }
}
