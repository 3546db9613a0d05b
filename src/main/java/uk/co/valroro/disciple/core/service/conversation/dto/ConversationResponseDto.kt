/*
 * Wraps one conversation in an object with a single conversation field.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class ConversationResponseDto(val conversation: ConversationDto)
