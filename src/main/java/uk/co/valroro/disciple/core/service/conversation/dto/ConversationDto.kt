/*
 * Describes a conversation with its memberships and optional last message. It replaces data-class
 * equality so that the memberships array compares by content.
 */
package uk.co.valroro.disciple.core.service.conversation.dto

import java.util.Arrays

data class ConversationDto(
    val id: String,
    val memberships: Array<MembershipDto>,
    val lastMessage: MessageDto?
) {
    /**
     * Arrays.equals compares memberships element by element; the default array equality would
     * match only the same array instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConversationDto) return false

        if (id != other.id) return false
        if (!Arrays.equals(memberships, other.memberships)) return false
        if (lastMessage != other.lastMessage) return false

        return true
    }

    /**
     * Must stay consistent with equals, so memberships hash by content and a null last message
     * adds zero.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + Arrays.hashCode(memberships)
        result = 31 * result + (lastMessage?.hashCode() ?: 0)
        return result
    }
}
