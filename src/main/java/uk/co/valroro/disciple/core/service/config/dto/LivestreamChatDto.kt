package uk.co.valroro.disciple.core.service.config.dto

/**
 * Live stream chat settings; heartbeatInterval is in seconds.
 */
data class LivestreamChatDto(
        val heartbeatInterval: Int = 15
)
