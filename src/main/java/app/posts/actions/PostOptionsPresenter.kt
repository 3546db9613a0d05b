/*
 * Builds the three-dot menu for a post. showPostMenu puts the menu controller into progress and
 * loads the post's notification block state off the main thread. On the main thread, the Either
 * result becomes a menu list: a mute or unmute entry first, then Report for other people's posts,
 * or Edit and Delete for the current user's own post. Both the success path and the error path
 * hand dotMenuWidgetVM.postState to the MessagePoster helpers.
 */
package app.posts.actions

import android.app.Application
import androidx.lifecycle.MutableLiveData as x_2
import account.AccountRepository
import app.disposable.Disposables
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.dotmenu.DotMenuItemId
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import app.posts2.PostApi
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.odins.R

class PostOptionsPresenter(
    private val application: Application,
    private val requestTrash: Disposables,
    private val accountRepository: AccountRepository,
    private val postsRepository: PostApi,
    private val dotMenuWidgetVM: DotMenuController,
    override val message: x_2<MessageState>
) : MessagePoster {

    private fun onNotificationBlockLoaded(source: String?, event: Either<BasicError, Boolean>) = runWithAction(
        onSuccess(event) { isUserBlocked ->
            val currentAccount = accountRepository.getCurrentAccount()
            // Ownership is decided by comparing the current account's display name to the post
            // author name with ==. A missing account gives a null name, which matches only a null
            // author name.
            val isPostDeleteAvailable = currentAccount?.displayName == source
            // True means notifications are muted already, so the entry offers to unmute.
            val titleRes = if (isUserBlocked) {
                R.string.unmute_notifications
            } else {
                R.string.mute_notifications
            }

            val menuList = mutableListOf<DotMenuItem>()
            menuList.add(DotMenuItem(DotMenuItemId.BLOCK_POST_NOTIFICATIONS, true, true, application.getString(titleRes)))

            // Exactly one branch adds items, so the list holds two entries for other people's
            // posts and three for the user's own.
            if (!isPostDeleteAvailable) {
                menuList.add(DotMenuItem(DotMenuItemId.REPORT_POST, true, true, application.getString(R.string.post_detail_report)))
            } else {
                menuList.add(DotMenuItem(DotMenuItemId.EDIT_POST, true, true, application.getString(R.string.post_detail_edit)))
                menuList.add(DotMenuItem(DotMenuItemId.DELETE_POST, true, true, application.getString(R.string.post_detail_delete)))
            }
            // The block flag goes along with the labels, so the controller receives the state as
            // well as the text.
            dotMenuWidgetVM.updateMenu(isUserBlocked, menuList)
        }
    ) { dotMenuWidgetVM.postState() }

    fun showPostMenu(postId: String, postAuthorName: String?) {
        // Progress is shown before the request starts. Both completion paths later involve
        // postState.
        dotMenuWidgetVM.showProgress()
        val disposable = postsRepository.getPostNotificationBlock(postId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> onNotificationBlockLoaded(postAuthorName, result) },
                { throwable -> onNotificationBlockError(throwable) }
            )

        requestTrash.addDisposable(disposable)
    }

    private fun onNotificationBlockError(throwable: Throwable) {
        // On failure no menu is built; only postState is passed to onThrowable.
        onThrowable(throwable) { dotMenuWidgetVM.postState() }
    }

}
