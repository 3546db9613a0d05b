package app.posts.actions

import android.app.Activity
import androidx.lifecycle.x_2
import app.dialogs.DialogUtils
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.player.SnackbarHelper
import app.posts2.PostApi
import redirect.Connectivity
import uk.co.valroro.odins.R

class PostReportPresenter(
    private val activity: Activity,
    private val postsRepository: PostApi,
    override val message: x_2<MessageState>
) : MessagePoster {

    /**
     * Returns the disposables container right away; the report subscription is added to it later,
     * once the dialog is submitted.
     */
    fun reportPost(postId: String): fe.c_2 {
        val disposables = fe.b_2()

        val reportTitle = activity.getString(R.string.report_post_title)
        val reportMessage = activity.getString(R.string.report_post_msg)
        val reportHint = activity.getString(R.string.post_report_text_hint)

        // The request runs only after the user confirms the input dialog, using the entered text
        // as the report body.
        DialogUtils.showInputDialog(activity, reportTitle, reportMessage, reportHint) { text ->
            val reportPostObservable = postsRepository.getPostReactions(text, postId)
                .u0(bf.a_2.c())
                .e0(ee.a_2.a())

            val subscription = reportPostObservable
                .p0 { it.fold(
                    { error ->
                        if (!Connectivity.Util.isOnline(activity)) {
                            SnackbarHelper(activity).showNoInternetIfOffline()
                        }
                    },
                    {
                        val message = activity.getString(R.string.report_post_confirmation)
                        postMessage(message)
                    }
                ) }

            // The subscription is added to the container that was already returned, so the caller
            // can still dispose it.
            disposables.b(subscription)
        }

        return disposables
    }
}
