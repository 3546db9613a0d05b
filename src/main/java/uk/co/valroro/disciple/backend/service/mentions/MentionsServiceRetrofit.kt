/*
 * Declares the lookups that suggest users and hashtags from a typed prefix. create returns a
 * Retrofit-built implementation that uses the base URL and converters of the Retrofit passed in.
 */
package uk.co.valroro.disciple.backend.service.mentions

import io.reactivex.Observable as m_2
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.mentions.dto.SearchHashtagsResponseDto
import uk.co.valroro.disciple.core.service.mentions.dto.SearchUsersResponseDto

interface MentionsServiceRetrofit {
    /**
     * The user search is scoped by post id as well as by the display-name prefix, and both go in
     * the query string.
     */
    @GET("/api/v2/users/mentionables")
    fun searchUsers(@Query("display_name") prefix: String, @Query("post_id") postId: String): m_2<SearchUsersResponseDto>

    @GET("/api/v2/hashtags")
    fun searchHashtags(@Query("text") prefix: String): m_2<SearchHashtagsResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): MentionsServiceRetrofit {
            return retrofit.create(MentionsServiceRetrofit::class.java)
        }
    }
}
