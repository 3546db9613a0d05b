/*
 * Reports a comment in two steps. An input dialog collects a reason, and its callback sends the
 * reason and id to the repository on an IO thread, then handles the Either result on the main
 * thread. Success posts the report confirmation through MessagePoster, while failure shows the
 * no-internet snackbar only when offline.
 */
package comments

import android.app.Activity
import android.content.Context
import androidx.lifecycle.MutableLiveData as x_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.comments3.CommentsRepository
import app.dialogs.DialogUtils
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.player.SnackbarHelper
import redirect.Connectivity
import uk.co.valroro.odins.R

class CommentReporter(
    val context: Context,
    val commentsRepositoryV2: CommentsRepository,
    override val message: x_2<MessageState>
)
    : MessagePoster
{

    fun reportComment(postId: String)
    {
        // Nothing is sent until the dialog delivers a reason; the repository takes the reason
        // first and postId second.
        DialogUtils.showInputDialog(context,
            context.resources.getString(R.string.report_comment_title),
            context.resources.getString(R.string.report_comment_msg),
            context.resources.getString(R.string.post_report_text_hint)
        ) { reason ->
            commentsRepositoryV2.reportComment(reason, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {

                    it.fold(
                        {
                            // Online failures are silent, and context must be an Activity for the
                            // cast below.
                            if (!Connectivity.isConnected(context))
                            {
                                SnackbarHelper(context as Activity).showNoInternetIfOffline()
                            }
                        },
                        {
                            postMessage(context.getString(R.string.report_post_confirmation))
                        }
                    )
                }
        }
    }
}
