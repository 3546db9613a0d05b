package article

import core.either.Either
import http.Empty
import network.Response
import reactive.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto

interface ArticleService {

    /**
     * Returns only success or failure; the article body is not parsed.
     */
    fun fetchArticleById(id: String): Observable<Either<BasicError, Empty>>

    /**
     * The ids array is sent along with the article id. Counts come back in a LikesResponseDto.
     */
    fun getLikesCount(id: String, ids: LongArray): Observable<Either<BasicError, LikesResponseDto>>

    fun fetchArticleDetails(slug: String): Observable<Either<BasicError, ArticleResponseDto>>

    /**
     * Wraps the raw Response so the caller can read status and headers, not just a parsed body.
     */
    fun fetchArticlePage(page_id: String): Observable<Either<BasicError, Response<Empty>>>

}
