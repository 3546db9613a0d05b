/*
 * Toggles whether a post's notifications are muted and reports the outcome to the user.
 * updatePostNotificationMute picks the unmute or mute request from the current state and runs it
 * on the io scheduler. Its Either result is delivered on the main thread to a handler that posts a
 * localized message through the message LiveData. Each subscription is handed to the shared
 * Disposables, so whoever owns that object can cancel pending requests.
 */
package app.posts.actions

import android.content.Context
import androidx.lifecycle.MutableLiveData as x_2
import app.disposable.Disposables
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.posts2.PostApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class PostNotificationMuteHandler(
    private val context: Context,
    private val requestTrash: Disposables,
    private val postsRepository: PostApi,
    override val message: x_2<MessageState>
) : MessagePoster {

    fun updatePostNotificationMute(postId: String, isUserBlocked: Boolean?) {
        // Only an explicit true deletes the block. False and null both create one, so an unknown
        // state leads to muting.
        val disposable = if (isUserBlocked == true) {
            postsRepository.deletePostNotificationBlock(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> onUnmuteSuccess(result) },
                    { throwable -> onUnmuteError(throwable) }
                )
        } else {
            postsRepository.createPostNotificationBlock(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> onMuteSuccess(result) },
                    { throwable -> onMuteError(throwable) }
                )
        }
        // The subscription is handed to requestTrash, which owns its disposal from here. This
        // object keeps no reference to it.
        requestTrash.addDisposable(disposable)
    }

    /**
     * MessagePoster's onSuccess receives the Either and this block, which posts the unmute
     * confirmation string.
     */
    private fun onUnmuteSuccess(event: Either<BasicError, String>) = onSuccess(event) {
        val message = context.getString(R.string.success_unmute)
        postMessage(message)
    }

    // no additional handling besides the default error handling
    private fun onUnmuteError(throwable: Throwable) = onThrowable(throwable) { }

    private fun onMuteSuccess(event: Either<BasicError, String>) = onSuccess(event) {
        val message = context.getString(R.string.success_mute)
        postMessage(message)
    }

    // no additional handling besides the default error handling
    private fun onMuteError(throwable: Throwable) = onThrowable(throwable) { }
}
