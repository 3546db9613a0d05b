/*
 * Describes a new-message notification: its id, the conversation it belongs to, the text, the send
 * time and the author.
 */
package uk.co.valroro.disciple.core.repository.account.model.entity

import org.joda.time.DateTime
import uk.co.valroro.disciple.core.service.conversation.dto.FriendDto

data class UserNewMessageNotification(
    val id: String,
    val conversationId: String,
    val content: String,
    val sentAt: DateTime,
    val author: FriendDto
)
