/*
 * Chat session calls: create a session, join a chat with a session, send a heartbeat for a
 * session, and load a chat's history. Each returns an Observable of Either with a BasicError on
 * failure. Join takes the session id as text, while the heartbeat takes it as a number.
 */
package app.messaging2

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.messaging.dto.ChatHistoryResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto

interface ChatApi {
    fun createChatSession(): m_2<Either<BasicError, ChatSessionResponseDto>>
    fun joinChatSession(chatId: String, sessionId: String): m_2<Either<BasicError, Boolean>>
    fun sendChatHeartbeat(sessionId: Long): m_2<Either<BasicError, Boolean>>
    fun getChatHistory(chatId: String): m_2<Either<BasicError, ChatHistoryResponseDto>>
}
