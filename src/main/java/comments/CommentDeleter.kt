/*
 * Deletes a comment through the repository on an IO thread and handles the single Either result on
 * the main thread. A success posts a confirmation message and then runs the caller's callback. A
 * failure only shows a no-internet snackbar, and only when the device is offline.
 */
package comments

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData as x_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.comments3.CommentsRepository
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.player.SnackbarHelper
import core.either.Either
import redirect.Connectivity
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class CommentDeleter(
    val context: Context,
    private val commentsRepositoryV2: CommentsRepository,
    override val message: x_2<MessageState>
)
    : MessagePoster
{

    fun deleteComment(commentId: String, success: () -> Unit)
    {
        commentsRepositoryV2.deleteComment(commentId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> onDeleteResult(this, success, result) }
    }

    companion object
    {
        // fold runs the first lambda for a BasicError and the second for a success; the success
        // String itself is ignored.
        private fun onDeleteResult(
            deleter: CommentDeleter,
            success: () -> Unit,
            result: Either<BasicError, String>
        )
        {
            result.fold(
                {
                    // Failures while online show nothing, and the cast below requires context to
                    // be an Activity on this path.
                    if (!Connectivity.isConnected(deleter.context))
                    {
                        SnackbarHelper(deleter.context as Activity).showNoInternetIfOffline()
                    }
                },
                {
                    deleter.postMessage(deleter.context.getString(R.string.delete_comment_confirmation))
                    success()
                }
            )
        }
    }
}
