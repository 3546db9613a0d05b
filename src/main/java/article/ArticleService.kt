/*
 * Declares reactive calls for liking, unliking and counting likes on assets and for fetching an
 * article. Each emits an Either whose Left is a BasicError.
 */
package article

import core.either.Either
import okhttp3.ResponseBody as Empty
import retrofit2.Response
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto

interface ArticleService {

    fun createLike(assetId: String): Observable<Either<BasicError, Empty>>

    fun getLikesCount(likeableType: String, vararg ids: Long): Observable<Either<BasicError, LikesResponseDto>>

    fun getArticle(articleId: String): Observable<Either<BasicError, ArticleResponseDto>>

    /**
     * Unlike createLike, the Right here keeps the whole retrofit Response around the body, not
     * just the body.
     */
    fun deleteLike(assetId: String): Observable<Either<BasicError, Response<Empty>>>

}
