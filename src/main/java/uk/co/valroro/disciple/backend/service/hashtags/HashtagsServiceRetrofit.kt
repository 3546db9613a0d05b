/*
 * Declares Retrofit endpoints to search hashtags by text, list followed hashtags, and follow or
 * unfollow one. Follow and unfollow share one path and differ only by HTTP method, PUT versus
 * DELETE.
 */
package uk.co.valroro.disciple.backend.service.hashtags

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.hashtag.dto.HashTagFollowingResponseDto
import uk.co.valroro.disciple.core.service.hashtag.dto.HashtagSearchResponseDto

interface HashtagsServiceRetrofit {

    @GET("/api/v2/hashtags")
    fun searchHashtags(@Query("text") text: String): m_2<HashtagSearchResponseDto>

    @GET("/api/v2/followed_hashtags")
    fun getFollowedHashtags(): m_2<HashTagFollowingResponseDto>

    /**
     * The hashtag text goes into the path URL-encoded, so characters such as # or spaces are
     * escaped rather than splitting the path. The body is serialised by the converter.
     */
    @PUT("/api/v2/hashtags/{text}/follow")
    fun followHashTag(@Path(value = "text") text:String, @Body body: Any): m_2<e0_2>

    @DELETE("/api/v2/hashtags/{text}/follow")
    fun unfollowHashTag(@Path(value = "text") text:String): m_2<e0_2>

    companion object factory {
        fun create(retrofit: Retrofit): HashtagsServiceRetrofit = retrofit.create(HashtagsServiceRetrofit::class.java)
    }
}
