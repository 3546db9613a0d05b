/*
 * Works out who is who in a conversation from the members' relationships. It tracks read state by
 * comparing the last message with the current user's last read message id.
 */
package uk.co.valroro.disciple.core.repository.conversation.model

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.value.Relationship

/**
 * A conversation of the current user (the member whose relationship is SELF) with one other user,
 * or with several (a party).
 */
class Conversation(
    override val id: String,
    val memberships: List<ConversationMembership>,
    var lastMessage: ConversationMessage?
) : Identifiable {

    val self: ConversationMembership?
        get() = memberships.firstOrNull { it.user.relationship == Relationship.SELF }

    val others: List<ConversationMembership>
        get() = memberships.filter { it.user.relationship != Relationship.SELF }

    /**
     * The first other member; throws when the current user is alone in the conversation.
     */
    val other: ConversationMembership
        get() = others.first()

    val isParty: Boolean
        get() = others.size > 1

    /**
     * The other members' names, comma separated.
     */
    val othersText: String
        get() = others.joinToString(", ") { it.user.displayName }

    /**
     * True when the last message is someone else's and the current user has not read it.
     */
    fun hasNewMessages(): Boolean {
        val message = lastMessage ?: return false
        val self = self ?: return false
        // A message counts as unread when its author is not the current user and it differs from
        // the one they last read. A message of their own never counts.
        return message.author.id != self.user.id && self.lastReadMessageId != message.id
    }

    fun markAsRead() {
        // Changes the shared membership in place. With no last message it clears the read mark,
        // and with no SELF member nothing happens.
        self?.lastReadMessageId = lastMessage?.id
    }
}
