/*
 * Sends a like or unlike for a wall post while preventing overlapping requests. The social view
 * model's progress flag is the guard: it is set before the request and cleared when a result or
 * error arrives. On success the like metadata is rebound and the stored post is replaced. The
 * subscription is handed to requestTrash for disposal.
 */
package wall

import androidx.lifecycle.MutableLiveData
import app.wall.CommentBinder
import app.wall.WallPostViewModel
import app.messages.MessagePoster
import app.posts2.PostApi
import app.disposable.Disposables
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers as Schedulers2

class LikeWallPostPresenter(
        private val requestTrash: Disposables,
        private val postRepository: PostApi,
        private val wallWidgetVM: WallPostViewModel,
        override val message: MutableLiveData<MessagePoster.MessageState>
) : MessagePoster {

    fun toggleLike(postId: String, liked: Boolean) {
        val socialViewModel = wallWidgetVM.socialVm

        // While a request is still in flight, a second toggle only posts a message and sends
        // nothing.
        if (socialViewModel.isLikeProgressVisible) {
            postMessage("Processing....")
        } else {
            socialViewModel.isLikeProgressVisible = true

            // A liked value of true sends a like, and false sends an unlike.
            val repositoryCall = if (liked) {
                postRepository.likePost(postId)
            } else {
                postRepository.unlikePost(postId)
            }

            requestTrash.addDisposable(
                    repositoryCall.subscribeOn(Schedulers2.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ result ->
                                onSuccess(result) { wallPost ->
                                    CommentBinder.bind(socialViewModel, wallPost.metadata)
                                    // Rebinding comes before the post is replaced, so the social
                                    // view model reflects the new metadata first.
                                    wallWidgetVM.post = wallPost
                                }

                                // This sits outside the onSuccess block, so the flag is cleared on
                                // every emitted result.
                                socialViewModel.isLikeProgressVisible = false
                            }, { error ->
                                onThrowable(error) {
                                    // Clearing the flag lets the user retry after a failure.
                                    socialViewModel.isLikeProgressVisible = false
                                }
                            })
            )
        }

    }

}
