/*
 * Wraps an article service's like, like-count and article calls in RxJava streams of Either
 * values, all run on the io scheduler. Create and delete each chain a follow-up article fetch, so
 * callers get the refreshed ArticleAsset. The count is the size of the returned likes list.
 * Response DTOs become ArticleAsset through ArticleAssetMapper, and in three of the four calls any
 * thrown error becomes a default BasicError Left.
 */
package app.articlelike

import article.ArticleService
import article2.ArticleAssetMapper
import io.reactivex.Observable as m_2
import core.either.Either
import core.either.rightOrNull
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset
import uk.co.valroro.disciple.core.service.article.dto.ArticleResponseDto
import uk.co.valroro.disciple.core.service.article.dto.LikesResponseDto
import io.reactivex.schedulers.Schedulers

class ArticleLikeRepository(
    private val articleService: ArticleService
) : ArticleLikeService {
    /**
     * Each emission from the like call is flat-mapped into a getArticle request for articleId, so
     * the result reflects the article after the like. There is no onErrorReturn here, so a failure
     * reaches the subscriber as onError rather than as a Left.
     */
    override fun createLike(assetId: String, articleId: String): m_2<Either<BasicError, ArticleAsset>> =
        articleService.createLike(assetId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { either ->
                fetchArticleAfterLike(articleId, either)
            }
            .map { either ->
                mapCreatedLike(either)
            }

    /**
     * Queries with the fixed type literal "Asset". The Int is the size of the likes list, so a
     * response listing 3 likes yields Right(3). Any error, including one thrown while mapping, is
     * replaced by Left(BasicError()).
     */
    override fun getLikesCount(id: Long): m_2<Either<BasicError, Int>> =
        articleService.getLikesCount("Asset", id)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { response ->
                mapLikesCount(response)
            }
            .onErrorReturn { error ->
                getLikesCountError(error)
            }

    override fun getArticle(articleId: String): m_2<Either<BasicError, ArticleAsset>> =
        articleService.getArticle(articleId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { response ->
                mapArticle(response)
            }
            .onErrorReturn { error ->
                getArticleError(error)
            }

    /**
     * Same chain as createLike, but with onErrorReturn placed after the mapping. A failure in the
     * delete call, the article fetch or the mapper therefore ends as Left(BasicError()).
     */
    override fun deleteLike(assetId: String, articleId: String): m_2<Either<BasicError, ArticleAsset>> =
        articleService.deleteLike(assetId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap { either ->
                fetchArticleAfterDeleteLike(articleId, either)
            }
            .map { either ->
                mapDeletedLike(either)
            }
            .onErrorReturn { error ->
                deleteLikeError(error)
            }

    private fun fetchArticleAfterLike(articleId: String, either: Either<BasicError, out Any?>) =
        articleService.getArticle(articleId)
    private fun fetchArticleAfterDeleteLike(articleId: String, either: Either<BasicError, out Any?>) =
        articleService.getArticle(articleId)
    /**
     * Unwraps the Right payload with rightOrNull and !!, then converts the DTO. mapDeletedLike and
     * mapArticle do the same.
     */
    private fun mapCreatedLike(either: Either<BasicError, ArticleResponseDto>): Either<BasicError, ArticleAsset> =
        either.rightOrNull().let { response ->
            Either.Right(ArticleAssetMapper.toAssetFromResponse(response!!))
        }
    private fun mapLikesCount(either: Either<BasicError, LikesResponseDto>): Either<BasicError, Int> =
        either.rightOrNull().let { response ->
            Either.Right(response!!.likes.size)
        }
    private fun getArticleError(throwable: Throwable): Either<BasicError, ArticleAsset> =
        Either.Left(BasicError())
    private fun getLikesCountError(throwable: Throwable): Either<BasicError, Int> =
        Either.Left(BasicError())
    private fun mapDeletedLike(either: Either<BasicError, ArticleResponseDto>): Either<BasicError, ArticleAsset> =
        either.rightOrNull().let { response ->
            Either.Right(ArticleAssetMapper.toAssetFromResponse(response!!))
        }
    private fun mapArticle(either: Either<BasicError, ArticleResponseDto>): Either<BasicError, ArticleAsset> =
        either.rightOrNull().let { response ->
            Either.Right(ArticleAssetMapper.toAssetFromResponse(response!!))
        }
    private fun deleteLikeError(throwable: Throwable): Either<BasicError, ArticleAsset> =
        Either.Left(BasicError())
}
