/*
 * Pairs an array of messages with conversation metadata in one response.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class MessagesResponseDto(
        val messages: Array<MessageDto>,
        val meta: ConversationMetaDto
)
