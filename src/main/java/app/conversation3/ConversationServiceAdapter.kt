/*
 * Adapts a Retrofit-backed conversation service to ConversationApi, turning each remote call into
 * an m_2 (RxJava Observable) that emits an Either. Each reactive method follows the same path: the
 * retrofit call emits a DTO, map wraps it in Either.Right through a private companion helper, and
 * onErrorReturn swaps any upstream failure for an Either.Left holding a BasicError. Callers
 * therefore receive failures as values, and the stream completes normally instead of signalling
 * onError. Only getConversationsSync skips this wrapping and hands back the DTO directly.
 */
package app.conversation3

import io.reactivex.Observable as m_2

import okhttp3.ResponseBody as Empty

import app.conversation.ConversationApi

import retrofit2.Response as t_2

import core.either.Either

import uk.co.valroro.disciple.backend.service.conversation.ConversationServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

/**
 * The retrofit service is the only dependency and the class keeps no other state; each method
 * delegates to one call on it and adds only the Either conversion.
 */
class ConversationServiceAdapter(val retrofit: ConversationServiceRetrofit) : ConversationApi {
    /**
     * Forwards the message id with a constant second argument that callers cannot change, and
     * emits the raw Response (t_2) with a ResponseBody (Empty) body inside Right.
     */
    override fun markConversationRead(messageId: String): m_2<Either<BasicError, t_2<Empty>>> =
        retrofit.markMessageRead(messageId, "")
                .map { markMessageReadResult(it) }
                .onErrorReturn { markMessageReadErrorResult(it) }

    /**
     * Only the content field of the request DTO is passed to retrofit, not the DTO itself, so
     * other fields of CreateMessageRequestDto never reach this call.
     */
    override fun sendMessage(conversationId: String, content: CreateMessageRequestDto): m_2<Either<BasicError, CreateMessageResponseDto>> =
        retrofit.createMessage(conversationId, content.content)
                .map { createMessageResult(it) }
                .onErrorReturn { createMessageErrorResult(it) }

    /**
     * Always passes the same two constant arguments, so every call sends an identical request and
     * callers cannot pick which results come back.
     */
    override fun getRequests(): m_2<Either<BasicError, RequestsResponseDto>> =
        retrofit.getFriendRequests("1", "")
                .map { getFriendRequestsResult(it) }
                .onErrorReturn { getFriendRequestsErrorResult(it) }

    /**
     * The url is forwarded unchanged, and the result reuses the conversations helpers, so a failed
     * next-page call gives the same BasicError shape as any other call.
     */
    override fun conversationsNextPage(url: String): m_2<Either<BasicError, ConversationsDto>> =
        retrofit.conversationsNextPage(url)
                .map { conversationsResult(it) }
                .onErrorReturn { conversationsErrorResult(it) }

    /**
     * Unlike sendMessage, the whole request DTO is handed to retrofit.
     */
    override fun createConversation(createConversationRequest: CreateConversationRequestDto): m_2<Either<BasicError, ConversationResponseDto>> =
            retrofit.createConversation(createConversationRequest)
                    .map { createConversationResult(it) }
                    .onErrorReturn { createConversationErrorResult(it) }

    override fun friendsNextPage(url: String): m_2<Either<BasicError, FriendsListResponseDto>> =
            retrofit.friendsNextPage(url)
                    .map { friendsNextPageResult(it) }
                    .onErrorReturn { friendsNextPageErrorResult(it) }

    override fun getConversation(conversationId: String): m_2<Either<BasicError, ConversationResponseDto>> =
            retrofit.getConversation(conversationId)
                    .map { getConversationResult(it) }
                    .onErrorReturn { getConversationErrorResult(it) }

    /**
     * page and perPage stay strings and pass through with no checks or conversion, so any bad
     * value shows up only as a failure from the service.
     */
    override fun getFriends(page: String, perPage: String): m_2<Either<BasicError, FriendsListResponseDto>> =
            retrofit.getFriends(page, perPage)
                    .map { getFriendsResult(it) }
                    .onErrorReturn { getFriendsErrorResult(it) }

    override fun getMessages(conversationId: String): m_2<Either<BasicError, MessagesResponseDto>> =
            retrofit.getMessages(conversationId)
                    .map { getMessagesResult(it) }
                    .onErrorReturn { getMessagesErrorResult(it) }

    override fun messagesNextPage(url: String): m_2<Either<BasicError, MessagesResponseDto>>  =
        retrofit.messagesNextPage(url)
                .map { messagesNextPageResult(it) }
                .onErrorReturn { messagesNextPageErrorResult(it) }

    override fun searchFriendsByName(query: String): m_2<Either<BasicError, FriendsListResponseDto>> =
            retrofit.searchFriendsByName(query)
                    .map { searchFriendsResult(it) }
                    .onErrorReturn { searchFriendsErrorResult(it) }

    override fun searchPeopleByName(query: String): m_2<Either<BasicError, SearchResponseDto>> =
            retrofit.searchPeopleByName(query)
                    .map { searchPeopleResult(it) }
                    .onErrorReturn { searchPeopleErrorResult(it) }

    /**
     * Skips both the Observable and the Either: the DTO is returned on the calling thread, and any
     * exception from the retrofit call reaches the caller directly instead of becoming a Left.
     */
    override fun getConversationsSync(): ConversationsDto {
        return retrofit.getConversationsSync()
    }

    /**
     * Private helpers used as the map and onErrorReturn lambdas. Each Result function returns its
     * input unchanged inside Right. Each ErrorResult function builds a Left of the same shape. The
     * pairs differ only in their declared Right type, which lets each Observable chain type-check.
     */
    private companion object {

        fun conversationsResult(dto: ConversationsDto): Either<BasicError, ConversationsDto> {
            return Either.Right(dto)
        }

        /**
         * Every error helper uses the fixed code -1, so callers cannot tell failures apart by code
         * and must use the kept throwable. A null localizedMessage becomes an empty message, so an
         * exception with no message gives BasicError(-1, "", throwable).
         */
        fun conversationsErrorResult(throwable: Throwable): Either<BasicError, ConversationsDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun createConversationResult(dto: ConversationResponseDto): Either<BasicError, ConversationResponseDto> {
            return Either.Right(dto)
        }

        fun createConversationErrorResult(throwable: Throwable): Either<BasicError, ConversationResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun createMessageResult(dto: CreateMessageResponseDto): Either<BasicError, CreateMessageResponseDto> {
            return Either.Right(dto)
        }

        fun createMessageErrorResult(throwable: Throwable): Either<BasicError, CreateMessageResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun friendsNextPageResult(dto: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> {
            return Either.Right(dto)
        }

        fun friendsNextPageErrorResult(throwable: Throwable): Either<BasicError, FriendsListResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun getConversationResult(dto: ConversationResponseDto): Either<BasicError, ConversationResponseDto> {
            return Either.Right(dto)
        }

        fun getConversationErrorResult(throwable: Throwable): Either<BasicError, ConversationResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun getFriendsResult(dto: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> {
            return Either.Right(dto)
        }

        fun getFriendsErrorResult(throwable: Throwable): Either<BasicError, FriendsListResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun getMessagesResult(dto: MessagesResponseDto): Either<BasicError, MessagesResponseDto> {
            return Either.Right(dto)
        }

        fun getMessagesErrorResult(throwable: Throwable): Either<BasicError, MessagesResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun getFriendRequestsResult(dto: RequestsResponseDto): Either<BasicError, RequestsResponseDto> {
            return Either.Right(dto)
        }

        fun getFriendRequestsErrorResult(throwable: Throwable): Either<BasicError, RequestsResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        /**
         * The whole Response goes into Right whatever its HTTP status, so a non-success status
         * reaches the caller as Right. Only a thrown error becomes a Left, through
         * markMessageReadErrorResult.
         */
        fun markMessageReadResult(response: t_2<Empty>): Either<BasicError, t_2<Empty>> {
            return Either.Right(response)
        }

        fun markMessageReadErrorResult(throwable: Throwable): Either<BasicError, t_2<Empty>> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun messagesNextPageResult(dto: MessagesResponseDto): Either<BasicError, MessagesResponseDto> {
            return Either.Right(dto)
        }

        fun messagesNextPageErrorResult(throwable: Throwable): Either<BasicError, MessagesResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        /**
         * Friend search shares FriendsListResponseDto with getFriends and friendsNextPage but has
         * its own helper pair. The bodies are identical, so changing one pair does not change the
         * others.
         */
        fun searchFriendsResult(dto: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> {
            return Either.Right(dto)
        }

        fun searchFriendsErrorResult(throwable: Throwable): Either<BasicError, FriendsListResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }

        fun searchPeopleResult(dto: SearchResponseDto): Either<BasicError, SearchResponseDto> {
            return Either.Right(dto)
        }

        /**
         * Like the other error helpers, this one keeps the original throwable as the third
         * argument, so callers can still inspect its exact type.
         */
        fun searchPeopleErrorResult(throwable: Throwable): Either<BasicError, SearchResponseDto> {
            return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
        }
    }
}
