/*
 * Declares article endpoints as a Retrofit interface: liking and unliking by a path-supplied type
 * and id, fetching an article asset, and reading like counts for a batch of ids. Each call returns
 * an RxJava Observable, and the companion's create builds the implementation from a given
 * Retrofit.
 */
package uk.co.valroro.disciple.backend.service.article

import io.reactivex.Observable as m_2
import okhttp3.ResponseBody as e0_2
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto

interface ArticleServiceRetrofit {
    @POST("/api/v1/{likeType}/{article-id}/like")
    fun createLike(
        @Path("likeType") likeType: String,
        @Path("article-id") articleId: String,
        @Body body: Any
    ): m_2<e0_2>

    /**
     * Wrapping the body in Response lets the caller read the HTTP status and headers, not only the
     * body.
     */
    @DELETE("/api/v1/{likeType}/{article-id}/like")
    fun deleteLike(
        @Path("likeType") likeType: String,
        @Path("article-id") articleId: String
    ): m_2<Response<e0_2>>

    @GET("/api/v2/articles/{articleId}/asset")
    fun getArticleAsset(
        @Path("articleId") articleId: String
    ): m_2<ArticleResponseDto>

    /**
     * Retrofit repeats a vararg query once per value, so ids 4 and 9 become
     * likeable_ids[]=4&likeable_ids[]=9, and no ids sends no such parameter.
     */
    @GET("/api/v2/account/likes")
    fun getLikesCount(
        @Query("likeable_type") likeableType: String,
        @Query("likeable_ids[]") vararg likeableIds: Long
    ): m_2<LikesResponseDto>

    companion object factory {
        fun create(retrofit: Retrofit): ArticleServiceRetrofit {
            return retrofit.create(ArticleServiceRetrofit::class.java)
        }
    }
}
