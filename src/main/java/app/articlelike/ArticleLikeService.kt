/*
 * Contract for article likes: create or delete a like by asset id and get the refreshed article
 * back, count likes for a numeric id, and load an article, each as an Observable of Either.
 */
package app.articlelike

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset

interface ArticleLikeService {
    fun createLike(assetId: String, articleId: String): m_2<Either<BasicError, ArticleAsset>>
    fun getLikesCount(id: Long): m_2<Either<BasicError, Int>>
    fun getArticle(articleId: String): m_2<Either<BasicError, ArticleAsset>>
    fun deleteLike(assetId: String, articleId: String): m_2<Either<BasicError, ArticleAsset>>
}
