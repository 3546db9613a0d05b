/*
 * Receives every user action on a wall post card: WallPostViewModel implements the widget listener
 * interfaces and forwards each callback here, passing itself first so the implementation knows
 * which card raised it. The properties are result streams; the Rx Subjects can both be pushed to
 * and subscribed to, while menuVmStream is LiveData and is observed instead.
 */
package app.wall

import android.app.Activity
import androidx.lifecycle.LiveData
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.picker.PickRequestCode
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.posts2.WallPost
import app.wall2.ExternalLink as ExternalLink2
import app.wall3.EditPostData
import app.wall3.VideoOpenData
import author.AuthorViewModel
import avatar.AvatarWidgetViewModel
import button.ButtonWidgetVM
import button.ButtonState
import io.reactivex.subjects.Subject
import link.LinkViewModel
import poll.PollViewModel
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink

interface WallFeedController {
    val shareLinkStream: Subject<Pair<WallPostViewModel, ShareLink>>
    val errorStream: Subject<String>
    val socialStream: Subject<EditPostData>
    val hashtagsStream: Subject<Pair<ArrayList<String>, Int>>
    val postStream: Subject<WallPost>
    val paragraphStream: Subject<ExternalLink2>
    val dotMenuStream: Subject<VideoOpenData>
    val pollStream: Subject<String>
    val timestampsStream: Subject<Long>
    val paywallStream: Subject<Triple<String, Boolean, ButtonState>>
    val titleStream: Subject<String>
    val reactionStream: Subject<Triple<Long, Boolean, PickRequestCode>>
    val menuVmStream: LiveData<PostImageLink>
    val hashtagStream: Subject<String>
    val textStream: Subject<String>
    val timestampStream: Subject<Long>

    fun onShareClicked(viewModel: WallPostViewModel)
    /**
     * Reached from WallPostViewModel.loadPostIfNeeded, that is from a tap on the whole card,
     * unless the post's isLoading is true.
     */
    fun onCommentClicked(viewModel: WallPostViewModel)
    fun onLikeClicked(viewModel: WallPostViewModel)
    /**
     * Reached from WallPostViewModel.openMenu, which both plan ribbons in WallPostWidget call on
     * click.
     */
    fun onMoreClicked(viewModel: WallPostViewModel)
    fun onDotMenuClicked(viewModel: WallPostViewModel)
    fun onButtonTapped(viewModel: WallPostViewModel, buttonVM: ButtonWidgetVM)
    fun onButtonClicked(viewModel: WallPostViewModel)
    /**
     * Gets the flag from WallPostViewModel.onLikeStateChanged, passed on as expanded.
     */
    fun onExpandChanged(viewModel: WallPostViewModel, expanded: Boolean)
    fun onPollSelected(viewModel: WallPostViewModel, optionId: Long)
    fun onPollVoted(viewModel: WallPostViewModel, pollWidgetVM: PollViewModel, optionId: Long)
    fun onMenuItemSelected(viewModel: WallPostViewModel, vm: DotMenuController)
    /**
     * Reached from WallPostViewModel.onItemPopupRequested; location is that call's anchor array
     * handed through unchanged, and statusOpen may be null.
     */
    fun onMenuOpened(
        activity: Activity,
        viewModel: WallPostViewModel,
        vm: DotMenuController,
        item: DotMenuItem,
        statusOpen: Boolean?,
        location: IntArray
    )
    fun onFollowAuthor(viewModel: WallPostViewModel, authorWidgetVM: AuthorViewModel)
    fun onUnfollowAuthor(viewModel: WallPostViewModel, authorWidgetVM: AuthorViewModel)
    fun onLinkClicked(viewModel: WallPostViewModel, linkWidgetVM: LinkViewModel)
    fun onHashtagClicked(viewModel: WallPostViewModel, hashTag: String)
    /**
     * The argument order differs from the listener's onImageClicked: the media list comes before
     * the clicked link, and index is that listener's position.
     */
    fun onImageClicked(
        viewModel: WallPostViewModel,
        imageList: List<PostMedia>,
        clickedImage: PostImageLink,
        index: Int
    )
    fun attachAuthorVm(authorWidgetVM: AvatarWidgetViewModel)
}
