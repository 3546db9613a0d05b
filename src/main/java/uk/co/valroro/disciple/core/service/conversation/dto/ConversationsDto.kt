/*
 * Holds conversations plus meta; the list is empty when the caller omits it.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

data class ConversationsDto(val conversations: List<ConversationDto> = emptyList(), val meta: ConversationMetaDto)
