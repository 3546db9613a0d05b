/*
 * Declares the messaging and social endpoints as a Retrofit interface: friends, friend requests
 * and people search, conversations and their messages, creating conversations and messages, and
 * marking a message read. The first page of friends, conversations and messages is fetched by a
 * fixed path, and further pages by URL through the NextPage methods. Most calls return an RxJava
 * Observable, while getConversationsSync returns its DTO directly. The companion's create builds
 * the implementation from a given Retrofit.
 */
package uk.co.valroro.disciple.backend.service.conversation

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageParamsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.RequestsResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.SearchResponseDto

interface ConversationServiceRetrofit {
    /**
     * page and per_page are sent as strings, so the caller formats the numbers.
     */
    @GET("/api/v1/friendships")
    fun getFriends(
        @Query("page") page: String,
        @Query("per_page") perPage: String
    ): m_2<FriendsListResponseDto>

    /**
     * The whole target comes from url, resolved against the Retrofit base URL, so a complete page
     * link can be passed as it is.
     */
    @GET
    fun friendsNextPage(
        @Url url: String
    ): m_2<FriendsListResponseDto>

    /**
     * The Response wrapper lets the caller inspect the HTTP status and headers of the mark-as-read
     * call.
     */
    @POST("/api/v1/messages/{message_id}/mark_as_read")
    fun markMessageRead(
        @Path("message_id") messageId: String,
        @Body body: Any
    ): m_2<Response<e0_2>>

    @POST("/api/v1/conversations")
    fun createConversation(
        @Body body: CreateConversationRequestDto
    ): m_2<ConversationResponseDto>

    @GET
    fun conversationsNextPage(
        @Url url: String
    ): m_2<ConversationsDto>

    @GET("/api/v1/conversations")
    fun getConversations(): m_2<ConversationsDto>

    @GET("/api/v1/conversations/{conversation_id}")
    fun getConversation(
        @Path("conversation_id") conversationId: String
    ): m_2<ConversationResponseDto>

    @GET("/api/v1/conversations/{conversation_id}/messages")
    fun getMessages(
        @Path("conversation_id") conversationId: String
    ): m_2<MessagesResponseDto>

    @GET
    fun messagesNextPage(
        @Url url: String
    ): m_2<MessagesResponseDto>

    @POST("/api/v1/conversations/{conversation_id}/messages")
    fun createMessage(
        @Path("conversation_id") conversationId: String,
        @Body body: CreateMessageParamsDto
    ): m_2<CreateMessageResponseDto>

    /**
     * Hits the same endpoint as getConversations but is declared to return the DTO directly rather
     * than an Observable.
     */
    @GET("/api/v1/conversations")
    fun getConversationsSync(): ConversationsDto

    /**
     * Searches all accounts, whereas searchFriendsByName searches only the friendships endpoint.
     */
    @GET("/api/v1/accounts")
    fun searchPeopleByName(
        @Query("query") query: String
    ): m_2<SearchResponseDto>

    /**
     * The fixed direction and state parameters in the path are sent together with the page and
     * per_page parameters added by Retrofit.
     */
    @GET("/api/v1/friend_requests?direction=incoming&state=pending")
    fun getFriendRequests(
        @Query("page") page: String,
        @Query("per_page") perPage: String
    ): m_2<RequestsResponseDto>

    /**
     * Shares the path of getFriends but sends a query instead of page and per_page.
     */
    @GET("/api/v1/friendships")
    fun searchFriendsByName(
        @Query("query") query: String
    ): m_2<FriendsListResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): ConversationServiceRetrofit {
            return retrofit.create(ConversationServiceRetrofit::class.java)
        }
    }
}
