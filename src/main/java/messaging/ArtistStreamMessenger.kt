/*
 * Publishes the creator's stream control messages to ChannelDto.CONTROL_V2 through
 * LiveStreamManager, remembering the stream and group ids so later messages carry them.
 * createSession stores both ids. If it has not run, the start, stop and end messages carry a null
 * group id.
 */
package messaging

import app.livestream2.LiveStreamManager
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ControlChannelDto

/**
 * The creator's side of a live stream on the PubNub control channel: a session is the stream on
 * standby (its chat opens for viewers), starting and stopping mark the broadcast, and ending the
 * session finishes the stream.
 */
class ArtistStreamMessenger(private val liveStreamManager: LiveStreamManager) {
    private var streamId: String? = null
    private var groupId: String? = null

    fun createSession(streamId: String?, groupId: String?) {
        this.streamId = streamId
        this.groupId = groupId
        liveStreamManager.publishToChannel(ChannelDto.CONTROL_V2, ControlChannelDto.preparingStream(streamId, groupId))
    }

    /**
     * Replaces the stored stream id and keeps the group id from createSession. preparingStream
     * takes the stream id first, the other builders take the group id first.
     */
    fun sendStartStreaming(streamId: String?) {
        this.streamId = streamId
        liveStreamManager.publishToChannel(ChannelDto.CONTROL_V2, ControlChannelDto.beginStream(groupId, streamId))
    }

    fun sendStopStreaming() {
        liveStreamManager.publishToChannel(ChannelDto.CONTROL_V2, ControlChannelDto.endStream(groupId, streamId))
    }

    fun endSession() {
        liveStreamManager.publishToChannel(ChannelDto.CONTROL_V2, ControlChannelDto.finishedStream(groupId, streamId))
    }
}
