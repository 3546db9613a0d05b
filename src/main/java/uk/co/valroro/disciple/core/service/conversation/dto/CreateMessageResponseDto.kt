/*
 * Wraps one MessageDto in an object with a single message field.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class CreateMessageResponseDto(val message: MessageDto)
