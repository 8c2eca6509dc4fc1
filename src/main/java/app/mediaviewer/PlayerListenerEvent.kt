package app.mediaviewer

import androidx.media3.common.PlaybackException

/**
 * Player playback state together with the playback error, if any.
 */
data class PlayerListenerEvent(
    private val playbackState: Int,
    private val playbackException: PlaybackException? = null
) {
    /**
     * Same format as the generated toString but declared explicitly, since the properties are
     * private.
     */
    override fun toString(): String {
        return "PlayerListenerEvent(playbackState=$playbackState, playbackException=$playbackException)"
    }

    fun getPlaybackException() = playbackException
    fun getPlaybackState() = playbackState
}
