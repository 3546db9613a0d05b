/*
 * Builds the three-dot menu for one comment and hands it to the DotMenuController. The author
 * check picks the items: other people's comments get a report entry, while the user's own get edit
 * and delete entries worded for either a comment or a reply. Every menu ends with the
 * notification-blocking entry. The list is rebuilt from scratch on each call.
 */
package comments

import android.app.Application
import androidx.lifecycle.MutableLiveData as x_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import account.AccountRepository
import app.comments6.CommentState
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.dotmenu.DotMenuItemId
import app.messages.MessagePoster
import app.messages.MessagePoster.MessageState
import uk.co.valroro.odins.R

class CommentOptionsPresenter(
    private val application: Application,
    private val accountRepository: AccountRepository,
    private val dotMenuWidgetVM: DotMenuController,
    override val message: x_2<MessageState>
)
    : MessagePoster
{
    fun showCommentOptions(comment: CommentState)
    {
        val currentUserId = accountRepository.getCurrentAccount()?.id
        // With no current account the id is null and never equals the string, so signed-out users
        // see the report option.
        val isCommentByCurrentUser = currentUserId == comment.authorId.toString()

        val dotMenuItemList = mutableListOf<DotMenuItem>()
        if (!isCommentByCurrentUser)
        {
            dotMenuItemList.add(DotMenuItem(DotMenuItemId.REPORT_COMMENT,
                true,
                true,
                application.getString(R.string.report_comment)))
        }
        else
        {
            // A null replyToId marks a top-level comment. For example, the user's own reply yields
            // edit reply, then delete reply, then the block entry.
            val editString =
                when (comment.replyToId)
                {
                    null -> application.getString(R.string.edit_comment)
                    else -> application.getString(R.string.edit_reply)
                }
            val deleteString =
                when (comment.replyToId)
                {
                    null -> application.getString(R.string.delete_comment)
                    else -> application.getString(R.string.delete_reply)
                }
            dotMenuItemList.add(DotMenuItem(DotMenuItemId.EDIT_COMMENT, true, true, editString))
            dotMenuItemList.add(DotMenuItem(DotMenuItemId.DELETE_COMMENT, true, true, deleteString))
        }

        // add mute conversation
        dotMenuItemList.add(DotMenuItem(DotMenuItemId.BLOCK_POST_NOTIFICATIONS,
            false,
            false,
            application.getString(R.string.fm_block_user)))

        dotMenuWidgetVM.updateMenu(false, dotMenuItemList)
    }
}
