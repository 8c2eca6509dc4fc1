/*
 * Models a control-channel message whose fields are all nullable and default to null, so a JSON
 * object with only some keys still deserializes. The companion factories build outgoing messages
 * that carry only an action, a group id and a stream id. isLiveStreamMessage checks the type
 * field, not the action, so a message can be recognised whatever its action is.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import com.google.gson.annotations.SerializedName

data class ControlChannelDto(
    @SerializedName("action")
    val action: ControlChannelActionDto? = null,

    @SerializedName("viewers_count")
    val viewers_count: Int? = null,

    @SerializedName("group_id")
    val groupId: String? = null,

    @SerializedName("stream_id")
    val streamId: String? = null,

    @SerializedName("type")
    val type: String? = null
) {
    /**
     * Each factory sets one action plus the group and stream ids and leaves viewers_count and type
     * null.
     */
    companion object {

        fun beginStream(groupId: String?, streamId: String?) =
            ControlChannelDto(
                action = ControlChannelActionDto.BEGIN_STREAM,
                groupId = groupId,
                streamId = streamId
            )

        fun endStream(groupId: String?, streamId: String?) =
            ControlChannelDto(
                action = ControlChannelActionDto.END_STREAM,
                groupId = groupId,
                streamId = streamId
            )

        fun finishedStream(groupId: String?, streamId: String?) =
            ControlChannelDto(
                action = ControlChannelActionDto.FINISHED_STREAM,
                groupId = groupId,
                streamId = streamId
            )

        // Takes the stream id first, unlike the other factories.
        fun preparingStream(streamId: String?, groupId: String?) =
            ControlChannelDto(
                action = ControlChannelActionDto.PREPARING_STREAM,
                groupId = groupId,
                streamId = streamId
            )

        fun streamingStream(groupId: String?, streamId: String?) =
            ControlChannelDto(
                action = ControlChannelActionDto.STREAMING,
                groupId = groupId,
                streamId = streamId
            )

        /**
         * Sets the STREAM_VIEWERS action without a count, so viewers_count stays null.
         */
        fun viewersCount(groupId: String?, streamId: String?) =
            ControlChannelDto(
                action = ControlChannelActionDto.STREAM_VIEWERS,
                groupId = groupId,
                streamId = streamId
            )
    }

    /**
     * True only for this exact, case-sensitive type; the literal sits on the left, so a null type
     * gives false instead of throwing.
     */
    fun isLiveStreamMessage(): Boolean = "livestream_messages" == type
}
