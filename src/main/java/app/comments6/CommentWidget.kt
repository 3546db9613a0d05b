/*
 * Renders one comment row. It inflates the comment layout into itself, and bind connects the row
 * to a CommentViewModel by observing that model's LiveData with the given owner. Each itemData
 * emission redraws the name, badges, depth indent, reply row, avatar, body and like controls.
 * contentTypes toggles the four content widgets, while selected and showRepliesEvent change the
 * row background. The previous model's observers and child widget bindings are removed before a
 * new model is attached, so a recycled widget stops reacting to the old model.
 */
package app.comments6

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import app.events2.SingleUseEvent
import app.glide.ImageLoader
import uk.co.valroro.odins.R.id as ViewIds
import app.lifecycle.ViewModelView
import app.lifecycle.booleanObserver
import app.lifecycle.nonNullObserver
import app.media.CompactNumberFormatter
import app.ui.attrs.blendColors
import app.ui.attrs.getCustomThemeFromView
import app.ui3.setVisibleOrInvisible
import app.views.applyBackgroundColor
import app.views.applyTextColor
import app.wall.PostComponentType
import app.comments6.CommentState as CommentData
import author.setBadges
import com.bumptech.glide.Glide
import mention.dpToPx
import uk.co.valroro.disciple.core.kernel.model.value.Badge
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.layout.DRelativeLayout
import uk.co.valroro.theme.widget.text.DTextView
import uk.co.valroro.ui.VerifiedImageHolder
import uk.co.valroro.widgets.dotmenu.DotMenuWidget
import uk.co.valroro.widgets.image.ImageHorizontalListWidget
import uk.co.valroro.widgets.link.CommentLinkWidget
import uk.co.valroro.widgets.paragraph.ParagraphWidget

class CommentWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), ViewModelView<CommentViewModel> {

    /**
     * Backing storage for vm. It is null until bind and again after unsubscribe, and every click
     * handler does nothing while it is null.
     */
    private var viewModel: CommentViewModel? = null

    override var vm: CommentViewModel?
        get() = viewModel
        set(value) {
            viewModel = value
        }

    var owner: LifecycleOwner? = null
    /**
     * Replaced with a fresh instance in unsubscribe, because a disposed CompositeDisposable
     * immediately disposes anything added to it later.
     */
    var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Observers are kept as fields so the same instances can be passed to removeObserver in
     * clearObservers. A new lambda would not match the registered observer.
     */
    private val commentData = nonNullObserver<CommentData> { setComment(it) }

    private val componentVisibility = nonNullObserver<List<PostComponentType>> { setComponentVisibility(it) }

    private val stickerUrl = nonNullObserver<String> { setStickerImage(it!!) }

    private val commentSelected = booleanObserver({ setCommentSelected(it!!) }, false)

    private val commentHighlight = nonNullObserver<SingleUseEvent<Boolean>> { setCommentHighlighted(it!!) }

    /**
     * Resolved once at construction from this view's custom theme, and both colors stay fixed for
     * the widget's lifetime.
     */
    private val defaultBackgroundColor = getCustomThemeFromView()
        .getColor("post_background")

    /**
     * Tint mixed with the background at strength 0.1. It is the target of the highlight animation
     * and also the selected background.
     */
    private val highlightColor = blendColors(
        0.1f, // highlight strength
        getCustomThemeFromView().getColor("post_tint"),
        getCustomThemeFromView()
            .getColor("post_background")
    );

    init {
        // Sets the row to fill the parent's width and wrap its content's height, before any
        // content is inflated.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Attaches the inflated layout as children of this FrameLayout, which is why every later
        // findViewById on this widget finds the comment views.
        LayoutInflater.from(context).inflate(R.layout.widget_comment, this, true)

        findViewById<DTextView>(ViewIds.comment_reply_button).setOnClickListener { vm?.onCommentOpened() }
        findViewById<DTextView>(ViewIds.comment_replies_text).setOnClickListener { vm?.onCommentClicked() }
        findViewById<ImageHorizontalListWidget>(ViewIds.comment_content_image_container).listType = 2

        findViewById<RelativeLayout>(ViewIds.comment_like_button).setOnClickListener { vm?.expandReplies() }
        findViewById<DTextView>(ViewIds.comment_likes_count).setOnClickListener { vm?.expandReplies() }
        findViewById<VerifiedImageHolder>(ViewIds.comment_avatar).setOnClickListener { vm?.onRepliesClicked() }
        findViewById<RelativeLayout>(ViewIds.comment_header).setOnClickListener { vm?.onRepliesClicked() }
    }

    private fun setComment(item: CommentData?) {
        // A null delivery redraws nothing, so the previously shown comment stays on screen.
        item ?: return
        findViewById<DTextView>(ViewIds.comment_statusitem_nametext).setText(item.authorName)

        val author = findViewById<DTextView>(ViewIds.comment_statusitem_nametext)
        // Badges are drawn only when showBadges is set, ordered by ascending position and capped
        // at three. For example, positions 4, 1, 3, 2, 5 give 1, 2, 3. When showBadges is false,
        // setBadges is not called at all.
        item.badges
            .takeIf { item.showBadges }
            ?.sortedWith(Comparator<Badge> { o1, o2 ->
                compareValues(
                    o1.position,
                    o2.position
                )
            })
            ?.take(3)?.let {
                author.setBadges(
                    it,
                    10f
                )
            }

        val layout = findViewById<RelativeLayout>(ViewIds.comment_avatar)
        val layoutParams = layout.layoutParams as RelativeLayout.LayoutParams
        // Indents the avatar by 56 dp per depth level, converted to pixels. Depth 0 gets no margin
        // and depth 2 gets 112 dp.
        val margin = item.depth * 56
        layoutParams.leftMargin = dpToPx(margin).toInt()
        // Reassigning layoutParams requests a new layout, so the changed margin takes effect.
        layout.layoutParams = layoutParams

        // Every ReplyMode branch sets the visibility of both the replies text and its progress
        // bar, so the previous mode's state does not linger.
        when (item.replyMode) {
            ReplyMode.SHOW_ONE_REPLY -> {
                findViewById<DTextView>(ViewIds.comment_replies_text).text =
                    findViewById<DTextView>(ViewIds.comment_replies_text).context.getString(R.string.comment_view_reply)
                findViewById<DTextView>(ViewIds.comment_replies_text).visibility = View.VISIBLE
                findViewById<ProgressBar>(ViewIds.comment_replies_progress).visibility = View.GONE
            }
            ReplyMode.SHOW_MORE_REPLIES,
            ReplyMode.SHOW_REPLIES -> {
                // A single reply uses the singular string; otherwise the count is formatted into
                // the plural text. For example, replyCount 4 yields the more-replies string filled
                // with "4".
                val text =
                    if (item.replyCount == 1) findViewById<DTextView>(ViewIds.comment_replies_text).context.getString(R.string.comment_view_reply)
                    else findViewById<DTextView>(ViewIds.comment_replies_text).context.getString(R.string.comment_view_more_replies, item.replyCount.toString())
                findViewById<DTextView>(ViewIds.comment_replies_text).text = text
                findViewById<DTextView>(ViewIds.comment_replies_text).visibility = View.VISIBLE
                findViewById<ProgressBar>(ViewIds.comment_replies_progress).visibility = View.GONE
            }
            ReplyMode.NONE -> {
                findViewById<DTextView>(ViewIds.comment_replies_text).visibility = View.GONE
                findViewById<ProgressBar>(ViewIds.comment_replies_progress).visibility = View.GONE
            }
            ReplyMode.LOADER -> {
                // INVISIBLE rather than GONE keeps the text's space reserved while the progress
                // bar is shown.
                findViewById<DTextView>(ViewIds.comment_replies_text).visibility = View.INVISIBLE
                findViewById<ProgressBar>(ViewIds.comment_replies_progress).visibility = View.VISIBLE
            }
        }
        if (!item.canReply) {
            findViewById<DTextView>(ViewIds.comment_reply_button).visibility = View.GONE
        }

        ImageLoader.loadAvatar(
            item.avatarUrl ?: "",
            findViewById<VerifiedImageHolder>(ViewIds.comment_avatar).findViewById<ImageView>(ViewIds.avatar_image),
            item.id.toLong(),
            item.avatarDefaults
        )

        findViewById<VerifiedImageHolder>(ViewIds.comment_avatar).setVerified(item.verified)

        findViewById<DTextView>(ViewIds.comment_body_text).text = item.body

        // Like controls are drawn from the same state object, so every itemData emission also
        // refreshes them.
        setLikeState(item)
    }

    private fun setCommentHighlighted(event: SingleUseEvent<Boolean>) {
        // Animates only when the event yields content; a null result returns without touching the
        // background.
        event.getContentIfNotHandled() ?: return
        // Fades the row background from the default to the highlight color at 200 ms per pass.
        // Five repeats in REVERSE mode give six passes (1200 ms) that alternate direction, the
        // last one running back to the default color.
        ValueAnimator.ofObject(ArgbEvaluator(), defaultBackgroundColor, highlightColor).apply {
            duration = 200 // milliseconds
            addUpdateListener { animator ->
                val color = animator.animatedValue as Int
                findViewById<DRelativeLayout>(ViewIds.item_wall_comment).setBackgroundColor(color)
            }
            repeatCount = 5
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    /**
     * Each of the four content widgets is visible exactly when its type is in the list. An empty
     * list hides all four, and GONE also removes their space.
     */
    private fun setComponentVisibility(types: List<PostComponentType>) {
        paragraphWidget.setVisibility(if (types.contains(PostComponentType.PARAGRAPH)) View.VISIBLE else View.GONE)
        linkWidget.setVisibility(if (types.contains(PostComponentType.LINKS)) View.VISIBLE else View.GONE)
        imageListWidget.setVisibility(if (types.contains(PostComponentType.IMAGE_LIST)) View.VISIBLE else View.GONE)
        stickerImage.setVisibility(if (types.contains(PostComponentType.STICKER)) View.VISIBLE else View.GONE)
    }

    /**
     * Order matters here. unsubscribe first detaches from the previous model while vm still points
     * to it. Then the new model is stored, and clearObservers strips this widget's observers from
     * it, so subscribe starts from a clean model.
     */
    override fun bind(owner: LifecycleOwner, model: CommentViewModel) {
        unsubscribe()
        vm = model
        this.owner = owner
        clearObservers()
        subscribe(owner, model)
        // Pushes the current selected, highlight and sticker values straight into the views.
        applyInitialState(model)
        model.contentTypes.observe(owner, componentVisibility)
    }

    /**
     * Binds the child widgets to their parts of the model and registers the remaining observers
     * against the owner's lifecycle. LiveData then delivers only while the owner is active and
     * drops the observers when it is destroyed.
     */
    fun subscribe(owner: LifecycleOwner, model: CommentViewModel) {
        paragraphWidget.bind(owner, model.bodyParagraph)
        linkWidget.bind(owner, model.linkWidget)
        imageListWidget.bind(owner, model.imageList)
        menuWidget.bind(owner, model.contextMenu)
        model.itemData.observe(owner, commentData)
        model.stickerUrl.observe(owner, stickerUrl)
        model.selected.observe(owner, commentSelected)
        model.showRepliesEvent.observe(owner, commentHighlight)
    }

    /**
     * With vm null, the child widgets are still unsubscribed and every removeObserver call is
     * skipped.
     */
    fun clearObservers() {
        paragraphWidget.unsubscribe()
        linkWidget.unsubscribe()
        imageListWidget.unsubscribe()
        menuWidget.unsubscribe()
        vm?.contentTypes?.removeObserver(componentVisibility)
        vm?.stickerUrl?.removeObserver(stickerUrl)
        vm?.selected?.removeObserver(commentSelected)
        vm?.showRepliesEvent?.removeObserver(commentHighlight)
        vm?.itemData?.removeObserver(commentData)
    }

    /**
     * Disposes Rx subscriptions, detaches every observer from the current model, then drops the
     * model so the click handlers stop acting.
     */
    override fun unsubscribe() {
        vm?.itemData?.removeObserver(commentData)
        disposables.dispose()
        disposables = CompositeDisposable()
        clearObservers()
        vm = null
    }

    /**
     * When liking is not allowed, the icon and count are hidden, and the method returns before the
     * liked state, count text or progress bar are touched.
     */
    fun setLikeState(item: CommentData) {
        findViewById<DAppCompatImageView>(ViewIds.comment_like_comment_button_icon).setVisibleOrInvisible(item.canLike)
        findViewById<DTextView>(ViewIds.comment_likes_count).setVisibleOrInvisible(item.canLike)
        if (!item.canLike) return

        findViewById<DAppCompatImageView>(ViewIds.comment_like_comment_button_icon).setSelected(item.isLiked)
        findViewById<DTextView>(ViewIds.comment_likes_count)?.apply {
            val component = getCustomThemeFromView()
            // Liked comments color the count with post_tint; all others use post_detail.
            applyTextColor(component.getColor(if (item.isLiked) "post_tint" else "post_detail"))
            text = CompactNumberFormatter.format(item.likeCount)
        }
        // Overrides the visibility set above by hiding a zero count entirely. For example,
        // likeCount 0 gives GONE, while 3 gives VISIBLE with the formatted text.
        findViewById<DTextView>(ViewIds.comment_likes_count).visibility = if (item.likeCount > 0) View.VISIBLE else View.GONE
        // While a like is loading, the progress bar takes the icon's place; otherwise the icon
        // returns and the bar is hidden.
        if (item.isLikeLoading) {
            findViewById<DAppCompatImageView>(ViewIds.comment_like_comment_button_icon).visibility = View.GONE
            findViewById<ProgressBar>(ViewIds.comment_like_progress).visibility = View.VISIBLE
        } else {
            findViewById<DAppCompatImageView>(ViewIds.comment_like_comment_button_icon).visibility = View.VISIBLE
            findViewById<ProgressBar>(ViewIds.comment_like_progress).visibility = View.GONE
        }
    }

    fun applyInitialState(model: CommentViewModel) {
        // A null selected value is treated as not selected, which also resets the background of a
        // reused row.
        model.selected.value.let { setCommentSelected(it ?: false) }
        model.showRepliesEvent.value?.let { setCommentHighlighted(it) }
        model.stickerUrl.value?.let { setStickerImage(it) }
    }

    private fun setCommentSelected(selected: Boolean) {
        // Selection and highlight share highlightColor, so a selected row shows the same color as
        // the peak of the highlight animation.
        findViewById<DRelativeLayout>(ViewIds.item_wall_comment).applyBackgroundColor(if (selected) highlightColor else defaultBackgroundColor)
    }

    private fun setStickerImage(url: String) {
        // Glide ties the request to this view's context and replaces any earlier request on the
        // same ImageView.
        Glide.with(context).load(url).into(stickerImage)
    }

    /**
     * These custom getters run findViewById on every access instead of caching the child views.
     */
    val stickerImage: ImageView get() = findViewById(ViewIds.comment_sticker_image)
    val menuWidget: DotMenuWidget get() = findViewById(ViewIds.comment_three_dots_menu)
    val imageListWidget: ImageHorizontalListWidget get() = findViewById(ViewIds.comment_content_image_container)
    val linkWidget: CommentLinkWidget get() = findViewById(ViewIds.comment_post_link)
    val paragraphWidget: ParagraphWidget get() = findViewById(ViewIds.comment_statusitem_post)
}
