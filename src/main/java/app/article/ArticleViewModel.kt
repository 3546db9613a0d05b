/*
 * Loads an article and keeps its like counts in LiveData for the UI, calling the like service
 * through RxJava. loadArticle, createLike and removeLike each unwrap their Either result and then
 * chain into fetchLikesCount, which posts both the server's count and the count its caller passed
 * in. Failures are only logged, so the LiveData keep their previous values. Every subscription
 * goes into one CompositeDisposable, which is cleared along with the ViewModel.
 */
package app.article

import io.reactivex.rxkotlin.addTo as a
import io.reactivex.rxkotlin.subscribeBy as j
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as x_2
import app.articlelike.ArticleLikeService
import core.either.Either
import core.either.getOrThrow
import io.reactivex.disposables.CompositeDisposable as b_2
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.article.model.ArticleAsset

class ArticleViewModel(
        private val articleRepository: ArticleLikeService
) : ViewModel() {

    companion object {
        private const val LOG_TAG = "ArticleVM"

        /**
         * Each unwrap runs getOrThrow inside map, so anything it throws goes to the subscriber's
         * error lambda and is logged rather than reaching the LiveData.
         */
        private fun unwrapLikesCount(result: Either<BasicError, Int>): Int {
            return result.getOrThrow()
        }

        private fun unwrapRemoveLikeResult(result: Either<BasicError, ArticleAsset>): ArticleAsset {
            return result.getOrThrow()
        }

        private fun unwrapCreateLikeResult(result: Either<BasicError, ArticleAsset>): ArticleAsset {
            return result.getOrThrow()
        }

        private fun unwrapArticleResult(result: Either<BasicError, ArticleAsset>): ArticleAsset {
            return result.getOrThrow()
        }
    }

    private val disposables = b_2()

    val asset = x_2<ArticleAsset>()

    /**
     * Holds the count from a like response or the one passed into fetchLikesCount, not the freshly
     * fetched count.
     */
    val likesCount = x_2<Int>()
    /**
     * Holds the count that getLikesCount returned for the same asset.
     */
    val fetchedLikesCount = x_2<Int>()

    // Subscriptions take the error handler first and the value handler as the trailing lambda,
    // and are then added to the disposables cleared in onCleared.
    fun loadArticle(articleId: String) {
        articleRepository.getArticle(articleId)
                .map { unwrapArticleResult(it) }
                .j(
                        { throwable: Throwable ->
                            Log.e(
                                    LOG_TAG,
                                    "Failed to getArticle($articleId)",
                                    throwable
                            )
                        }
                ) { fetched ->
                    asset.postValue(fetched)
                    // The fetched asset's own id and like count seed the follow-up count request.
                    fetchLikesCount(
                            fetched.id,
                            fetched.likesCount
                    )
                }
                .a(disposables)
    }

    fun createLike(assetId: String, articleId: String) {
        articleRepository.createLike(
                assetId,
                articleId
        )
                .map { unwrapCreateLikeResult(it) }
                .j(
                        { throwable: Throwable ->
                            Log.e(
                                    LOG_TAG,
                                    "Failed to createLike($assetId, $articleId)",
                                    throwable
                            )
                        }
                ) { updated ->
                    likesCount.postValue(updated.likesCount)
                    // assetId must parse as a Long, so "42" becomes 42. likesCount was already
                    // posted just above, and fetchLikesCount posts the same value again if its
                    // fetch succeeds.
                    fetchLikesCount(
                            assetId.toLong(),
                            updated.likesCount
                    )
                }
                .a(disposables)
    }

    /**
     * Unlike createLike, this posts no count directly. likesCount changes only once the count
     * fetch succeeds, so a failed fetch leaves the old value.
     */
    fun removeLike(assetId: String, articleId: String) {
        articleRepository.deleteLike(
                assetId,
                articleId
        )
                .map { unwrapRemoveLikeResult(it) }
                .j(
                        { throwable: Throwable ->
                            Log.e(
                                    LOG_TAG,
                                    "Failed to removeLike($assetId, $articleId)",
                                    throwable
                            )
                        }
                ) { updated ->
                    fetchLikesCount(
                            assetId.toLong(),
                            updated.likesCount
                    )
                }
                .a(disposables)
    }

    /**
     * If getLikesCount fails, neither LiveData is updated, even though the caller already supplied
     * likesCount.
     */
    fun fetchLikesCount(assetId: Long, likesCount: Int) {
        articleRepository.getLikesCount(assetId)
                .map { unwrapLikesCount(it) }
                .j(
                        { throwable: Throwable ->
                            Log.e(
                                    LOG_TAG,
                                    "Failed to getLikesCount($assetId, $likesCount)",
                                    throwable
                            )
                        }
                ) {
                    // postValue may be called from any thread. Two posts made before the main
                    // thread runs can merge, so observers see only the latest value.
                    fetchedLikesCount.postValue(it)
                    this.likesCount.postValue(likesCount)
                }.a(disposables)
    }

    /**
     * Disposes any pending requests so no callback posts after the ViewModel is gone. clear also
     * empties the container.
     */
    override fun onCleared() {
        disposables.clear()
    }
}
