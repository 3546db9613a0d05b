/*
 * Models one control-channel payload whose fields are all optional and default to null, so partial
 * JSON still yields an object. The companion factories build outgoing messages that set only the
 * action, group id and stream id, leaving viewer count and type null. Incoming JSON parsed by
 * LiveStreamMessageParser may also carry a viewer count and a type string.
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
){
    companion object {
        fun viewersCount(groupId: String?, streamId: String?) =
            ControlChannelDto(action = ControlChannelActionDto.STREAM_VIEWERS, groupId = groupId, streamId = streamId)
        fun beginStream(groupId: String?, streamId: String?) =
            ControlChannelDto(action = ControlChannelActionDto.BEGIN_STREAM, groupId = groupId, streamId = streamId)
        fun streamingStream(groupId: String?, streamId: String?) =
            ControlChannelDto(action = ControlChannelActionDto.STREAMING, groupId = groupId, streamId = streamId)
        fun finishedStream(groupId: String?, streamId: String?) =
            ControlChannelDto(action = ControlChannelActionDto.FINISHED_STREAM, groupId = groupId, streamId = streamId)
        // Takes the stream id first, unlike the other factories
        fun preparingStream(streamId: String?, groupId: String?) =
            ControlChannelDto(action = ControlChannelActionDto.PREPARING_STREAM, groupId = groupId, streamId = streamId)
        fun endStream(groupId: String?, streamId: String?) =
            ControlChannelDto(action = ControlChannelActionDto.END_STREAM, groupId = groupId, streamId = streamId)
    }

    /**
     * True only when type is exactly livestream_messages; a null type gives false.
     */
    fun isLiveStreamMessage(): Boolean {
        return "livestream_messages" == type
    }
}
