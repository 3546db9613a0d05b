/*
 * Wraps the list of chat messages returned for a livestream's history.
 */
package uk.co.valroro.disciple.core.service.messaging.dto

data class ChatHistoryResponseDto(
    val livestreamMessages: List<ChatMessageDto>
)
