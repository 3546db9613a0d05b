/*
 * Builds a ChatMessage from a DTO's author display name, content and sent time in milliseconds.
 */
package app.chat

import chat.ChatMessage
import uk.co.valroro.disciple.core.service.messaging.dto.ChatMessageDto

object ChatMessageMapper {

    fun map(entry: ChatMessageDto): ChatMessage =
            ChatMessage(
                    entry.author.displayName,
                    entry.content,
                    entry.sentAt.millis
            )
}
