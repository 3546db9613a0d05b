/*
 * Requests a share link for a post and passes the link to a caller's callback. The flag on the
 * optional social view model guards against two requests running at once. The request runs on the
 * io scheduler and its outcome arrives on the main thread at the companion helpers. They hand it
 * to the MessagePoster members and then clear the flag.
 */
package app.posts.actions

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.disposable.Disposables
import app.messages.MessagePoster
import app.posts2.PostApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as Schedulers2
import social.SocialViewModel as SocialModel
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.odins.R

class ShareLinkPresenter(
    private val application: Application,
    private val requestTrash: Disposables,
    private val postRepository: PostApi,
    private val progress: SocialModel?,
    override val message: MutableLiveData<MessagePoster.MessageState>
) : MessagePoster {

    fun requestShareLink(postId: String, onShareLink: (ShareLink) -> Unit) {
        // Without a social model there is no flag to guard with, so nothing is requested and an
        // error is posted instead.
        if (progress != null) {
            if (progress.isShareProgressVisible) {
                // A request is still in flight, so a second call only posts a processing message.
                postMessage(application.getString(R.string.processing))
            } else {
                // The flag is set before subscribing, so a call made before the result arrives
                // sees it and is turned away.
                progress.isShareProgressVisible = true
                requestTrash.addDisposable(
                    postRepository.createShareLink(postId)
                        .subscribeOn(Schedulers2.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ result -> onShareLinkSuccess(this, onShareLink, result) },
                            { e -> onShareLinkError(this, e) })
                )
            }
        } else {
            postError(BasicError(errorMessage = application.getString(R.string.missing_social_model)))
        }
    }

    companion object {
        private fun onShareLinkSuccess(
            presenter: ShareLinkPresenter,
            function: (ShareLink) -> Unit,
            result: Either<BasicError, ShareLink>
        ) {
            // The result goes to onSuccess first, and the flag is cleared only after that call
            // returns.
            presenter.onSuccess(result, function)
            presenter.progress?.isShareProgressVisible = false
        }

        private fun onShareLinkError(presenter: ShareLinkPresenter, e: Throwable) {
            presenter.onThrowable(e) {
                presenter.progress?.isShareProgressVisible = false
            }
        }
    }
}
