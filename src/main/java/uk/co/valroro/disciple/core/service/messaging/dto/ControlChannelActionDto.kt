/*
 * Lists the control-channel actions; each constant's serialName matches its JSON text, which
 * LiveStreamMessageParser uses to convert actions in both directions.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

import com.google.gson.annotations.SerializedName

enum class ControlChannelActionDto(
    val serialName: String
) {
    @SerializedName("PreparingStream") PREPARING_STREAM("PreparingStream"),
    @SerializedName("BeginStream") BEGIN_STREAM("BeginStream"),
    @SerializedName("FinishedStream") FINISHED_STREAM("FinishedStream"),
    @SerializedName("Streaming") STREAMING("Streaming"),
    @SerializedName("EndStream") END_STREAM("EndStream"),
    @SerializedName("StreamViewers") STREAM_VIEWERS("StreamViewers"),
    @SerializedName("RestartedStream") RESTARTED_STREAM("RestartedStream"),
    /**
     * Has no JSON annotation; the parser returns it for any action text it cannot match.
     */
    INVALID("invalid"),
}
