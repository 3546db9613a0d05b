/*
 * Declares the backend calls for conversations, messages, friends, people search and requests.
 * Most of them return an RxJava Observable of Either, with a BasicError on the left and the
 * decoded DTO on the right. Paging is by string: each nextPage method takes a page value instead
 * of a page number. getConversationsSync is the only member that hands back a DTO directly. It
 * therefore blocks its caller and has no Either error channel in its signature.
 */
package app.conversation

import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2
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

interface ConversationApi {

    fun getMessages(
        conversationId: String
    ): m_2<Either<BasicError, MessagesResponseDto>>

    fun sendMessage(
        conversationId: String,
        createMessageBody: CreateMessageRequestDto
    ): m_2<Either<BasicError, CreateMessageResponseDto>>

    /**
     * Yields the raw Retrofit Response wrapping a ResponseBody, not a decoded DTO, so callers get
     * the response itself rather than a parsed body.
     */
    fun markConversationRead(
        conversationId: String
    ): m_2<Either<BasicError, t_2<e0_2>>>

    fun conversationsNextPage(nextPage: String): m_2<Either<BasicError, ConversationsDto>>

    fun messagesNextPage(nextPage: String): m_2<Either<BasicError, MessagesResponseDto>>

    fun createConversation(request: CreateConversationRequestDto): m_2<Either<BasicError, ConversationResponseDto>>

    fun getConversationsSync(): ConversationsDto

    fun getConversation(conversationId: String): m_2<Either<BasicError, ConversationResponseDto>>

    /**
     * Both page and perPage are passed as strings, not numbers, so any numeric conversion falls to
     * the caller.
     */
    fun getFriends(
        page: String,
        perPage: String
    ): m_2<Either<BasicError, FriendsListResponseDto>>

    fun friendsNextPage(nextPage: String): m_2<Either<BasicError, FriendsListResponseDto>>

    fun searchFriendsByName(name: String): m_2<Either<BasicError, FriendsListResponseDto>>

    fun searchPeopleByName(name: String): m_2<Either<BasicError, SearchResponseDto>>

    fun getRequests(): m_2<Either<BasicError, RequestsResponseDto>>
}
