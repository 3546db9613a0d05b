package uk.co.valroro.disciple.core.repository.conversation.model

import uk.co.valroro.disciple.core.kernel.model.entity.Friend

/**
 * A member of a conversation and the last message that member has read.
 */
class ConversationMembership(
    val user: Friend,
    var lastReadMessageId: String?
)
