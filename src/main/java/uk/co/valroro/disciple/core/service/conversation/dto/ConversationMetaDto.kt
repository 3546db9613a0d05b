package uk.co.valroro.disciple.core.service.conversation.dto

/**
 * Paging info of the conversation lists; next is null on the last page.
 */
data class ConversationMetaDto(
        val next: String? = null
)
