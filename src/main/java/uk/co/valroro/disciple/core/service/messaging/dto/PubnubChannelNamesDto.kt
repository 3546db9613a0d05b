/*
 * Holds channel names, a subscribe key and a prefix, and builds a full channel name by prepending
 * the prefix to the stored name for a requested channel. Apart from resetting a null prefix, the
 * class never assigns its fields itself.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

class PubnubChannelNamesDto {
    private var channelControl: String? = null
    private var channelControlV2: String? = null
    private var channelChat: String? = null
    private var channelPresence: String? = null
    private var channelLivestream: String? = null
    private var channelChatLimiter: String? = null
    private var subscribeKey: String? = null
    private var prefix: String? = ""

    fun getSubscribeKey(): String? {
        return subscribeKey
    }

    fun getPrefix(): String? {
        return prefix
    }

    override fun toString(): String {
        return "channelControl='" + channelControl + '\''.toString() +
                ", channelChat='" + channelChat + '\''.toString() +
                ", channelPresence='" + channelPresence + '\''.toString() +
                ", channelLivestream='" + channelLivestream + '\''.toString() +
                ", channelLimiter='" + channelChatLimiter + '\''.toString() +
                ", subscribeKey=" + subscribeKey +
                ", prefix=" + prefix
    }

    fun getChannelName(channel: ChannelDto): String? {
        var result: String? = null

        // This resets the stored prefix, so a null prefix becomes empty for this and all later
        // calls.
        if (prefix == null) {
            prefix = ""
        }

        // For example, prefix dev_ with channelControl control gives dev_control for CONTROL; any
        // channel not listed leaves result null.
        when (channel) {
            ChannelDto.CONTROL -> result = prefix + channelControl
            ChannelDto.CONTROL_V2 -> result = prefix + channelControlV2
            ChannelDto.PRESENCE -> result = prefix + channelPresence
            ChannelDto.LIVESTREAM -> result = prefix + channelLivestream
        }

        return result
    }
}
