/*
 * Declares the livestream chat calls: reading a stream's message history, opening a chat session,
 * pinging a session and posting a message. The calls that return a Response wrapper hand callers
 * the HTTP status and raw result rather than a parsed DTO.
 */
package uk.co.valroro.disciple.backend.service.messaging

import io.reactivex.Observable as m_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import uk.co.valroro.disciple.core.service.messaging.dto.ChatHistoryResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto

interface ChatServiceRetrofit {
    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path rather
     * than the host root, unlike sendChatMessage.
     */
    @GET("api/v2/livestreams/{livestream_id}/messages")
    fun getChatHistory(
            @Path("livestream_id") livestreamId: String
    ): m_2<ChatHistoryResponseDto>

    @POST("/api/v1/chat_sessions")
    fun createChatSession(): m_2<ChatSessionResponseDto>

    @POST("/api/v1/chat_sessions/{chat_session_id}/ping")
    fun sendChatHeartbeat(
            @Path("chat_session_id") chatSessionId: Long
    ): m_2<Response<Any>>

    /**
     * The uuid and content fields are sent together as a form-encoded body, not as JSON.
     */
    @FormUrlEncoded
    @POST("/api/v2/livestreams/{livestream_id}/messages")
    fun sendChatMessage(
            @Path("livestream_id") livestreamId: String,
            @Field("uuid") uuid: String,
            @Field("content") content: String
    ): m_2<Response<Any>>

    companion object factory {
        fun create(retrofit: Retrofit): ChatServiceRetrofit {
            return retrofit.create(ChatServiceRetrofit::class.java)
        }
    }
}
