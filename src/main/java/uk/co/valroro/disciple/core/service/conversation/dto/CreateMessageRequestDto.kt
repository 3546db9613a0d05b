/*
 * Pairs a conversation id with message params; as a plain class it compares by identity.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

class CreateMessageRequestDto(
        val conversationId: Long,
        val content: CreateMessageParamsDto) {

}
