/*
 * Declares Retrofit endpoints for a video's URL, its ad and a post share link, all as Observables,
 * with factory.create building the proxy from a Retrofit instance.
 */
package uk.co.valroro.disciple.backend.service.video

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import uk.co.valroro.disciple.core.service.video.dto.ShareLinkResponseDto
import uk.co.valroro.disciple.core.service.video.dto.VideoAdResponseDto

interface VideoServiceRetrofit {

    @GET("/api/v1/videos/{id}")
    fun getVideoUrl(@Path("id") id: Long): m_2<String>

    @GET("/api/v1/videos/{id}/ad")
    fun getVideoAdUrl(@Path("id") id: Long): m_2<VideoAdResponseDto>

    @POST("/api/v1/posts/{post_id}/post_share_links")
    fun getShareLink(@Path("post_id") postId: String, @Body request: Any): m_2<ShareLinkResponseDto>

    companion object factory {

        fun create(retrofit: Retrofit): VideoServiceRetrofit {
            return retrofit.create(VideoServiceRetrofit::class.java)
        }
    }
}
