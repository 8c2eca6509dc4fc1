/*
 * Enumerates control-channel stream actions; each constant's serialName matches its
 * SerializedName, so Gson's default enum mapping and the parser's adapter read and write the same
 * strings.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import com.google.gson.annotations.SerializedName

enum class ControlChannelActionDto(val serialName: String) {
    @SerializedName("PreparingStream")
    PREPARING_STREAM("PreparingStream"),

    @SerializedName("BeginStream")
    BEGIN_STREAM("BeginStream"),

    @SerializedName("FinishedStream")
    FINISHED_STREAM("FinishedStream"),

    @SerializedName("Streaming")
    STREAMING("Streaming"),

    @SerializedName("EndStream")
    END_STREAM("EndStream"),

    @SerializedName("StreamViewers")
    STREAM_VIEWERS("StreamViewers"),

    @SerializedName("RestartedStream")
    RESTARTED_STREAM("RestartedStream"),

    /**
     * Has no SerializedName; the parser's adapter returns it for unknown or non-primitive action
     * values.
     */
    INVALID("invalid"),
}
