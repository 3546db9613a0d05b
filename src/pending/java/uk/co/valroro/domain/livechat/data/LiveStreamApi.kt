package uk.co.valroro.domain.livechat.data

import app.livestream2.CreateLiveStreamRequest
import app.livestream2.LiveStreamResponseDto
import app.livestream2.LiveStreamStatus
import app.livestream2.ViewerCountDto
import http.Body
import http.Field
import http.FormUrlEncoded
import http.GET
import http.PATCH
import http.POST
import http.PUT
import http.Path
import okhttp.Empty
import retrofit.Response
import rx.Single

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
     * Same path and fields as updateLiveStreamStatus, differing only in HTTP method. The path id
     * fills {id}, and the external id goes in broadcast_id.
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
     * Returns a Response so callers can check the status code without a parsed body.
     */
    @POST("/api/v2/livestreams/{id}/viewers")
    fun postViewersCount(
        @Path("id") broadcastId: Long,
        @Body viewerCount: ViewerCountDto,
    ): Single<Response<Empty>>
}
