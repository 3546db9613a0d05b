/*
 * Holds the display state of one comment row and sends its user actions to an optional
 * CommentController. bindComment turns a CommentV2 into the child widget models (paragraph, links,
 * image list, sticker), the list of content types to show, and a CommentState. setItem stores that
 * state in a field and also publishes it in itemData. Later changes such as expanding, haptics or
 * reply mode copy the stored state through its builder and commit it again through setItem, and
 * those copies are skipped until a state has been stored. Click, menu, link and image callbacks
 * pass this model to the controller and do nothing when the controller is null.
 */
package app.comments6

import android.app.Activity
import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.comments3.CommentV2
import app.dotmenu.DotMenuCallbacks
import app.dotmenu.DotMenuController
import app.dotmenu.DotMenuItem
import app.events2.SingleUseEvent
import app.glide.ImageLoader
import app.media.formatRelativeTime
import app.posts2.PostImageLink
import app.posts2.PostMedia
import app.ui.attrs.getCustomThemeFromContext
import app.wall.PostComponentType
import app.wall.bindLinks
import app.wall.bindParagraph
import io.reactivex.subjects.PublishSubject as b_2
import model.Identifiable
import haptics.HapticFeedback
import images.ImageClickListener
import postdetail.ImageListVM
import link.CommentLinkViewModel
import postdetail.LinkClickListener
import uk.co.valroro.widgets.paragraph.ParagraphWidgetVM

class CommentViewModel(
    private val context: Application,
    override val id: String,
    private val heptic: HapticFeedback,
    private val depth: Int,
    showEdited: Boolean,
    private val controller: CommentController?) : Identifiable,
                                                  DotMenuCallbacks,
                                                  LinkClickListener,
                                                  ImageClickListener {

    /**
     * Synchronous copy of the latest state, read by the getters below, which fall back to defaults
     * while it is still null.
     */
    private var commentItem: CommentState? = null
    /**
     * Cursor for the next page of replies, replaced on each bind; a non-null value selects
     * SHOW_MORE_REPLIES unless replies are hidden.
     */
    var repliesCursor: String? = null
        private set
    /**
     * Ordered list of the parts this comment shows, rebuilt on each bind.
     */
    val contentTypes = MutableLiveData<List<PostComponentType>>()
    val contextMenu = DotMenuController(this)
    val bodyParagraph = ParagraphWidgetVM(controller)
    val linkWidget = CommentLinkViewModel(this)
    val imageList = ImageListVM(this)
    val stickerUrl = MutableLiveData<String>()

    val selected = MutableLiveData<Boolean>()
    /**
     * Each emitShowReplies call publishes a new SingleUseEvent that wraps the flag.
     */
    val showRepliesEvent = MutableLiveData<SingleUseEvent<Boolean>>()
    private val actionSubject: b_2<CommentState> = b_2.create()

    private val mutableItemData = MutableLiveData<CommentState>()
    val itemData: LiveData<CommentState>
        get() = mutableItemData

    init {
        bodyParagraph.setEditedVisible(showEdited)
    }

    // Immutable-style state transitions: copy current state, apply the override, commit.
    fun rebuildItem(expanded: Boolean? = null, withHaptics: Boolean? = null, replyCount: Int? = null) {
        // A null argument keeps the current value, so rebuildItem(expanded = true) leaves
        // replyCount and withHaptics as they were.
        commentItem?.run {
            setItem(newBuilder().update(replyCount ?: this.replyCount, withHaptics ?: this.withHaptics, expanded ?: isExpanded).build())
        }
    }

    fun setReplyState(state: ReplyMode) {
        commentItem?.run { setItem(newBuilder().replyState(state).build()) }
    }

    fun expandReplies() {
        //order is important
        rebuildItem(expanded = true)
        // Reads withHaptics back from itemData, which setItem has already updated synchronously,
        // so the controller sees the expanded state that rebuildItem just produced.
        controller?.onExpandReplies(this, mutableItemData.getValue()?.withHaptics ?: false)
    }

    /**
     * Vibration fires only when withHaptics is true, but the flag is written into the state either
     * way; expanded and replyCount keep their current values when null.
     */
    fun setExpandedWithHaptics(withHaptics: Boolean, expanded: Boolean? = null, replyCount: Int? = null) {
        if (withHaptics) heptic.vibrate()
        rebuildItem(expanded, withHaptics, replyCount)
    }

    /**
     * Single commit point that keeps the field used by the getters and the LiveData seen by
     * observers in step; setValue must run on the main thread.
     */
    fun setItem(item: CommentState) {
        commentItem = item
        mutableItemData.setValue(item)
    }

    fun bindComment(
        comment: CommentV2,
        replyCursor: String?,
        replyCount: Int,
        hideReplies: Boolean,
        level: Int,
        isParent: Boolean,
        isReply: Boolean,
        isLast: Boolean
    ) {
        // Stored first, because the reply mode chosen next depends on whether it is null.
        repliesCursor = replyCursor

        // First match wins: hideReplies overrides everything, then a cursor, then the metadata
        // count. For example, with no cursor, a repliesCount of 1 gives SHOW_ONE_REPLY, 3 gives
        // SHOW_REPLIES and 0 gives NONE.
        val replyMode = if (hideReplies) {
            ReplyMode.NONE
        } else if (replyCursor != null) {
            ReplyMode.SHOW_MORE_REPLIES
        } else if (comment.commentMetadata.repliesCount == 1) {
            ReplyMode.SHOW_ONE_REPLY
        } else if (comment.commentMetadata.repliesCount > 0) {
            ReplyMode.SHOW_REPLIES
        } else {
            ReplyMode.NONE
        }

        // Parts are listed in the order paragraph, links, images, sticker, and each widget model
        // is bound only when its part is present.
        val contentTypes = mutableListOf<PostComponentType>()
        if (!comment.paragraph.text.isNullOrEmpty()) {
            contentTypes.add(PostComponentType.PARAGRAPH)
            // The theme style is looked up on every bind and passed along with the depth given to
            // the constructor.
            val style = context.getCustomThemeFromContext().styleFor("post_detail")
            bodyParagraph.bindParagraph(style, comment.paragraph, depth)
        }

        if (comment.links.isNotEmpty()) {
            contentTypes.add(PostComponentType.LINKS)
            linkWidget.bindLinks(comment.links)
        }

        // Media entries with empty URLs don't count, so a list of only empty URLs shows no image
        // list.
        if (comment.media.any { it.url.isNotEmpty() }) {
            contentTypes.add(PostComponentType.IMAGE_LIST)
            imageList.setComment(comment)
        }

        comment.stickerData?.let {
            contentTypes.add(PostComponentType.STICKER)
            stickerUrl.setValue(it.url)
        }

        this.contentTypes.setValue(contentTypes)
        // An edited reply yields "· <relative time> · Edited", while a top-level comment that was
        // not edited gets only the relative time.
        val subtitle = "${if (isReply) "\u00b7 " else ""}${comment.commentMetadata.createdAt.formatRelativeTime()}${if(comment.commentMetadata.isEdited) " \u00b7 Edited" else ""}"
        // Every bind starts collapsed and takes withHaptics from whether the comment is liked;
        // replyCount comes from the parameter, not from the metadata count used for the reply
        // mode.
        setItem(
            CommentState(
                commentId = comment.id,
                replyToId = comment.replyToId,
                level = level,
                avatarType = ImageLoader.AvatarType.POST,
                authorName = comment.commentAuthor.name,
                authorAvatarUrl = comment.commentAuthor.avatarUrl,
                authorUserId = comment.commentAuthor.id.toLong(),
                authorBadgeUrl = comment.commentAuthor.badgeUrl,
                bodyText = comment.paragraph.text?.toString().orEmpty(),
                subtitle = subtitle,
                isOwnComment = comment.commentMetadata.isOwnComment,
                editedText = comment.commentMetadata.editedText,
                isExpanded = false,
                replyState = replyMode,
                replyCount = replyCount,
                isFirstReplyLevel = isParent,
                isLastReplyLevel = isLast,
                isReply = isReply,
                passTypeBadges = comment.badges,
                withHaptics = comment.commentMetadata.isLiked()
            )
        )
    }

    fun onCommentClicked() {
        controller?.onCommentClicked(this)
    }

    fun onAuthorClicked() {
        controller?.onAuthorClicked(getAuthorUserId())
    }

    // The avatar and the header open the author.
    fun onRepliesClicked() = onAuthorClicked()

    fun onCommentOpened() {
        controller?.onCommentOpened(this)
    }

    fun emitShowReplies(show: Boolean) {
        showRepliesEvent.setValue(SingleUseEvent(show))
    }

    fun setSelected(isSelected: Boolean) {
        selected.setValue(isSelected)
    }

    /**
     * Before any bind these return "Unknown", -1 and null.
     */
    fun getAuthorName(): String = commentItem?.authorName ?: "Unknown"
    fun getAuthorUserId(): Long = commentItem?.authorUserId ?: -1L
    fun getReplyState(): ReplyMode? = commentItem?.replyState
    fun getMediaUrl(): String? = commentItem?.mediaUrl

    override fun onLinkClicked(linkWidgetVM: CommentLinkViewModel) {
        controller?.onLinkClicked(this, linkWidget)
    }

    override fun onMenuOpened(menu: DotMenuController) {
        controller?.onMenuOpened(this, menu)
    }

    override fun onItemPopupRequested(
        activity: Activity,
        menu: DotMenuController,
        item: DotMenuItem,
        isMyPost: Boolean?,
        anchor: IntArray
    ) {
        // This model is added to the request so the controller knows which comment row the popup
        // belongs to.
        controller?.onItemPopupRequested(activity, this, menu, item, isMyPost, anchor)
    }

    override fun onImageClicked(postImageImageLink: PostImageLink, allImages: List<PostMedia>, index: Int) {
        // Only the full media list and the clicked index reach the controller.
        controller?.onImagesClicked(this, allImages, index)
    }
}
