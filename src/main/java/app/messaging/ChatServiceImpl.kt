/*
 * Each call adapts a ChatServiceRetrofit stream through toEither, so a failing stream reaches
 * callers as one Left value and then completes instead of erroring. Session and history replies
 * pass through as their DTO. The message and heartbeat calls keep only whether the reply was
 * successful.
 */
package app.messaging

import app.messaging2.ChatApi
import app.result.toEither
import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.messaging.ChatServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.messaging.dto.ChatHistoryResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto
import java.util.UUID

/**
 * ChatApi over the live stream chat endpoints; a failed call arrives as a Left. joinChatSession is
 * what ChatRepository sends a message through: it posts the text to the stream's chat under a
 * fresh uuid.
 */
class ChatServiceImpl(private val retrofit: ChatServiceRetrofit) : ChatApi {

    override fun createChatSession(): Observable<Either<BasicError, ChatSessionResponseDto>> =
        retrofit.createChatSession().toEither()

    /**
     * The uuid is drawn when this method runs, not on subscribe, so resubscribing the returned
     * stream sends under the same uuid.
     */
    override fun joinChatSession(chatId: String, sessionId: String): Observable<Either<BasicError, Boolean>> =
        retrofit.sendChatMessage(chatId, UUID.randomUUID().toString(), sessionId)
            .map { it.isSuccessful }
            .toEither()

    /**
     * A reply that arrives unsuccessful gives Right(false); only a failed stream gives a Left.
     */
    override fun sendChatHeartbeat(sessionId: Long): Observable<Either<BasicError, Boolean>> =
        retrofit.sendChatHeartbeat(sessionId)
            .map { it.isSuccessful }
            .toEither()

    override fun getChatHistory(chatId: String): Observable<Either<BasicError, ChatHistoryResponseDto>> =
        retrofit.getChatHistory(chatId).toEither()
}
