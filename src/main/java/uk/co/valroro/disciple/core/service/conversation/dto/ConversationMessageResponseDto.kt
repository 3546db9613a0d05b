/*
 * Pairs a type string with a message; object is backticked because it is a Kotlin keyword.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class ConversationMessageResponseDto(val type: String, val `object`: MessageDto)
