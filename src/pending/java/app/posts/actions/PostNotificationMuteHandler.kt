package app.posts.actions

import android.content.Context
import androidx.lifecycle.x_2
import app.disposable.Disposables
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.posts2.PostApi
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
        // A null state is treated as not muted, so the call creates a notification block.
        val disposable = if (isUserBlocked == true) {
            postsRepository.deletePostNotificationBlock(postId)
                .u0(bf.a_2.c())
                .e0(ee.a_2.a())
                .q0(
                    { result -> onUnmuteSuccess(result) },
                    { throwable -> onUnmuteError(throwable) }
                )
        } else {
            postsRepository.createPostNotificationBlock(postId)
                .u0(bf.a_2.c())
                .e0(ee.a_2.a())
                .q0(
                    { result -> onMuteSuccess(result) },
                    { throwable -> onMuteError(throwable) }
                )
        }
        // The subscription is registered so it is disposed together with the other requests.
        requestTrash.addDisposable(disposable)
    }

    /**
     * The confirmation message is posted only when the result is a success.
     */
    private fun onUnmuteSuccess(event: Either<BasicError, String>) = observeResult(event) {
        val message = context.getString(R.string.success_unmute)
        postMessage(message)
    }

    // no additional handling besides the default error handling
    private fun onUnmuteError(throwable: Throwable) = handleError(throwable) { }

    private fun onMuteSuccess(event: Either<BasicError, String>) = observeResult(event) {
        val message = context.getString(R.string.success_mute)
        postMessage(message)
    }

    // no additional handling besides the default error handling
    private fun onMuteError(throwable: Throwable) = handleError(throwable) { }
}
