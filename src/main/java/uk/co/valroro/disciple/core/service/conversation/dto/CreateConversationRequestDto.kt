/*
 * Carries recipient ids, empty by default; as a plain class it compares by identity.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

class CreateConversationRequestDto(val recipientIds: List<Long> = emptyList()) {
}
