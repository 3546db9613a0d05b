/*
 * Asks the user for a report reason in an input dialog and sends it for the given post. reportPost
 * returns a CompositeDisposable immediately. The request subscription is added to it only after
 * the user submits text, and results arrive on the main thread. Success posts a confirmation
 * message; failure shows a no-internet snackbar only when the device is offline.
 */
package app.posts.actions

import android.app.Activity
import androidx.lifecycle.MutableLiveData as x_2
import app.dialogs.DialogUtils
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.player.SnackbarHelper
import app.posts2.PostApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import redirect.Connectivity
import uk.co.valroro.odins.R

class PostReportPresenter(
    private val activity: Activity,
    private val postsRepository: PostApi,
    override val message: x_2<MessageState>
) : MessagePoster {

    fun reportPost(postId: String): Disposable {
        // This is returned before the dialog is answered. If it is disposed first, RxJava's add
        // disposes the later subscription at once, so that result is never handled.
        val disposables = CompositeDisposable()

        val reportTitle = activity.getString(R.string.report_post_title)
        val reportMessage = activity.getString(R.string.report_post_msg)
        val reportHint = activity.getString(R.string.post_report_text_hint)

        DialogUtils.showInputDialog(activity, reportTitle, reportMessage, reportHint) { text ->
            val reportPostObservable = postsRepository.getPostReactions(text, postId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            val subscription = reportPostObservable
                .subscribe { it.fold(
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

            disposables.add(subscription)
        }

        return disposables
    }
}
