/*
 * Lets the messages list hold friend requests and conversations together. Each item takes its id
 * from the wrapped friend request or conversation.
 */
package uk.co.valroro.disciple.core.repository.conversation.model

import model.Identifiable
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

/**
 * A row of the messages list: a pending friend request or a conversation.
 */
sealed class ConversationListItem : Identifiable {

    class RequestItem(val friendRequest: Friend) : ConversationListItem() {
        override val id: String
            get() = friendRequest.id
    }

    class ConversationItem(val conversation: Conversation) : ConversationListItem() {
        override val id: String
            get() = conversation.id
    }
}
