/*
 * Models the player-facing state of a live stream and moves between states as the server reports
 * standby, live or off. Each state also maps to a localized status line, and the live state has
 * none.
 */
package app.chat

import android.content.Context
import uk.co.valroro.cvgnation.R
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto

sealed class LiveStreamState2 {

    object Live : LiveStreamState2()

    object Starting : LiveStreamState2()

    data class Error(
        val playerError: PlayerError
    ) : LiveStreamState2()

    object Buffering : LiveStreamState2()

    object Finished : LiveStreamState2()

    /**
     * The && binds tighter than the ||, so this is true for Buffering and for StreamError or
     * UserConnectivity errors, while Error(Other) gives false.
     */
    fun isBufferingOrFailed(): Boolean = this is Buffering || this is Error && this.playerError != PlayerError.Other

    // Returns the state that follows when the server reports the given stream state
    fun transitionTo(state: LiveStreamStateDto): LiveStreamState2 = when (this) {
        is Starting -> when (state) {
            // A standby report leaves Starting unchanged.
            LiveStreamStateDto.STANDBY -> this
            LiveStreamStateDto.LIVE -> Live
            LiveStreamStateDto.OFF -> Finished
        }
        is Error -> when (state) {
            LiveStreamStateDto.STANDBY -> Starting
            LiveStreamStateDto.LIVE -> Live
            LiveStreamStateDto.OFF -> Finished
        }
        // Live and Buffering share these rules, and a live report keeps the current state, so a
        // server report alone never ends buffering.
        Live,
        Buffering -> when (state) {
            LiveStreamStateDto.STANDBY -> Starting
            LiveStreamStateDto.LIVE -> this
            LiveStreamStateDto.OFF -> Finished
        }
        Finished -> when (state) {
            LiveStreamStateDto.STANDBY -> Starting
            LiveStreamStateDto.LIVE -> Live
            LiveStreamStateDto.OFF -> this
        }
    }

    fun getStatusText(context: Context): CharSequence? = when (this) {
        is Starting -> context.getString(R.string.livestream_status_starting_soon)
        is Error -> when (playerError) {
            PlayerError.StreamError -> context.getString(R.string.livestream_status_server_or_artist_issue_retrying)
            PlayerError.UserConnectivity -> context.getString(R.string.error_message_network_desc)
            PlayerError.Other -> context.getString(R.string.error_video_player_failed)
        }
        Finished -> context.getString(R.string.live_stream_finished)
        Buffering -> context.getString(R.string.livestream_status_buffering)
        // Live has no status text and returns null.
        Live -> null
    }

}
