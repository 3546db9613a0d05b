package uk.co.valroro.disciple.core.repository.conversation.model

import model.Identifiable
import org.joda.time.DateTime
import uk.co.valroro.disciple.core.kernel.model.entity.Friend

/**
 * One chat message of a conversation.
 */
data class ConversationMessage(
    override val id: String,
    val conversationId: String,
    val content: String,
    val sentAt: DateTime,
    val author: Friend
) : Identifiable
