/*
 * createSession stores the stream id and group key that every later message reuses, so it must be
 * called first; before it, messages carry nulls. Each message is published on the CONTROL_V2
 * channel of the repository.
 */
package messaging

import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelDto
import uk.co.valroro.domain.livechat.data.LiveStreamRepository

/**
 * The artist's side of the live-stream control channel: tells the app's members when the artist's stream
 * is being prepared (standby), starts streaming, and ends, for the stream and group of the session.
 */
class StreamMessenger(private val liveStreamRepository: LiveStreamRepository) {

    private var streamId: String? = null
    private var groupKey: String? = null

    /** Starts a session for the stream, announced as being prepared. */
    fun createSession(streamId: String?, groupKey: String?) {
        this.streamId = streamId
        this.groupKey = groupKey
        // preparingStream takes streamId before groupKey, the reverse of the other three factory
        // calls.
        send(ControlChannelDto.preparingStream(streamId, groupKey))
    }

    fun sendStreamStarted(streamId: String?) {
        // A null id keeps the one from createSession; a new id replaces it, and the end messages
        // use the new one too.
        this.streamId = streamId ?: this.streamId
        send(ControlChannelDto.streamingStream(groupKey, this.streamId))
    }

    /** The standby ended without the stream going on. */
    fun sendStandbyEnded() = send(ControlChannelDto.endStream(groupKey, streamId))

    fun sendStreamEnded() = send(ControlChannelDto.finishedStream(groupKey, streamId))

    private fun send(message: ControlChannelDto) = liveStreamRepository.publish(ChannelDto.CONTROL_V2, message)
}
