package articleapi

import app.result.toEither
import article.ArticleService
import core.either.Either
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.article.ArticleServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto

/**
 * ArticleService over the article endpoints; a failed call arrives as a Left. Likes are made on
 * the article's asset.
 */
class ArticleServiceImpl(private val retrofit: ArticleServiceRetrofit) : ArticleService {

    override fun createLike(assetId: String): Observable<Either<BasicError, ResponseBody>> =
        retrofit.createLike(ASSETS, assetId, "").toEither()

    override fun getLikesCount(likeableType: String, vararg ids: Long): Observable<Either<BasicError, LikesResponseDto>> =
        retrofit.getLikesCount(likeableType, *ids).toEither()

    override fun getArticle(articleId: String): Observable<Either<BasicError, ArticleResponseDto>> =
        retrofit.getArticleAsset(articleId).toEither()

    override fun deleteLike(assetId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.deleteLike(ASSETS, assetId).toEither()

    private companion object {
        /** The like path's type segment for an article asset. */
        const val ASSETS = "assets"
    }
}
