/*
 * Declares the Retrofit endpoints for livestreams under /api/v2/livestreams: fetching one stream,
 * changing its state, creating one and posting a viewer count. Each call returns an RxJava Single,
 * which emits a single response or an error.
 */
package uk.co.valroro.domain.livechat.data

import app.livestream2.CreateLiveStreamRequest
import app.livestream2.LiveStreamResponseDto
import app.livestream2.LiveStreamStatus
import app.livestream2.ViewerCountDto
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import okhttp3.ResponseBody as Empty
import retrofit2.Response
import io.reactivex.Single

interface LiveStreamApi {

    @GET("/api/v2/livestreams/{id}")
    fun fetchLiveStreamUrl(@Path("id") liveStreamId: Long): Single<LiveStreamResponseDto>

    @FormUrlEncoded
    @PATCH("/api/v2/livestreams/{id}")
    fun updateLiveStreamStatus(
        @Path("id") liveStreamId: Long,
        @Field("state") state: LiveStreamStatus,
        @Field("push_enabled") pushEnabled: Boolean?,
        @Field("broadcast_id") broadcastId: String?,
    ): Single<LiveStreamResponseDto>

    /**
     * Sends the same form fields as the PATCH call, but with PUT; the path parameter named
     * broadcastId fills the livestream id slot.
     */
    @FormUrlEncoded
    @PUT("/api/v2/livestreams/{id}")
    fun putLiveStreamStatus(
        @Path("id") broadcastId: Long,
        @Field("state") state: LiveStreamStatus,
        @Field("push_enabled") pushEnabled: Boolean?,
        @Field("broadcast_id") extBroadcastId: String?,
    ): Single<LiveStreamResponseDto>

    @POST("/api/v2/livestreams")
    fun createLiveStream(
        @Body request: CreateLiveStreamRequest,
    ): Single<LiveStreamResponseDto>

    /**
     * Returns the raw Response with an unparsed body (ResponseBody aliased as Empty), so callers
     * can check the status code without decoding a body.
     */
    @POST("/api/v2/livestreams/{id}/viewers")
    fun postViewersCount(
        @Path("id") broadcastId: Long,
        @Body viewerCount: ViewerCountDto,
    ): Single<Response<Empty>>
}
