package uk.co.valroro.widgets.social

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.VectorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.ui.attrs.getCustomThemeFromView
import app.ui.attrs.withAlpha
import uk.co.valroro.odins.R.id as ViewIds
import app.lifecycle.ViewModelView
import app.media.CompactNumberFormatter
import social.SocialState
import social.SocialViewModel
import app.ui3.setGone
import app.ui3.setVisibleOrInvisible
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.image.DAppCompatImageView
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Shows comment, share and like actions for a post from a SocialState LiveData and sends taps back
 * to the view model. bind observes the state, and setData applies each non-null state to the
 * comment, share and like sections in that order. A tap on like calls onLikeToggle and a long
 * press calls onLikeClick. Colors come from the view's custom theme, dimmed to 30% alpha when an
 * action is disabled.
 */
class SocialActionWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewModelView<SocialViewModel> {

    override var vm: SocialViewModel? = null

    /**
     * Held in a field so unsubscribe can remove this exact observer.
     */
    private val dataObserver: Observer<SocialState?> = Observer {
        setData(it)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_social_actions, this, true)
        // Safe calls on vm mean taps before bind or after unsubscribe are ignored.
        findViewById<LinearLayout>(ViewIds.comment_button).setOnClickListener { vm?.onCommentClick() }
        findViewById<LinearLayout>(ViewIds.share_button).setOnClickListener { vm?.onShareClick() }
        findViewById<LinearLayout>(ViewIds.like_post_button).setOnClickListener { vm?.onLikeToggle() }
        findViewById<LinearLayout>(ViewIds.like_post_button).setOnLongClickListener {
            vm?.onLikeClick()
            // Returning true consumes the long press, so the tap listener's onLikeToggle does not
            // also run.
            true
        }
    }

    /**
     * Drops the previous view model's observer before observing the new one, so a reused widget
     * follows only one state stream.
     */
    override fun bind(owner: LifecycleOwner, vm: SocialViewModel) {
        unsubscribe()

        this.vm = vm

        vm.stateLiveData.observe(owner, dataObserver)
    }

    override fun unsubscribe() {
        vm?.stateLiveData?.removeObserver(dataObserver)
        vm = null
    }

    /**
     * When hidden, it returns early and leaves the icon color and count as the last visible state
     * set them.
     */
    private fun setComment(state: SocialState) {
        findViewById<LinearLayout>(ViewIds.comment_button).setGone(!state.isCommentVisible)

        if (!state.isCommentVisible) {
            return
        }

        // isCommentEnabled only changes alpha here, 1.0 or 0.3; the button's click listener stays
        // active either way.
        val colorInt = this.getCustomThemeFromView().getColor("post_detail").withAlpha(if (state.isCommentEnabled) 1.0f else 0.3f)

        findViewById<DAppCompatImageView>(ViewIds.comment_icon).apply {
            // Vector drawables get SRC_IN tinting; other drawables use setColorFilter(int), which
            // applies SRC_ATOP.
            if (drawable is VectorDrawable) {
                setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
            } else {
                setColorFilter(colorInt)
            }
        }
        findViewById<DTextView>(ViewIds.comment_count).setTextColor(colorInt)
        findViewById<DTextView>(ViewIds.comment_count).text = CompactNumberFormatter.format(state.commentCount)
    }

    /**
     * A null state is skipped, keeping whatever the previous state rendered.
     */
    private fun setData(state: SocialState?) {
        if (state != null) {
            setComment(state)
            setShare(state)
            setLike(state)
        }
    }

    private fun setLike(state: SocialState) {
        findViewById<DAppCompatImageView>(ViewIds.like_post_button_icon).isSelected = state.isLiked
        findViewById<DAppCompatImageView>(ViewIds.like_post_button_icon).isEnabled = state.isLikeEnabled
        // isLikeEnabled drives the enabled flag, the visibility and the alpha of the like controls
        // together.
        findViewById<LinearLayout>(ViewIds.like_post_button).isEnabled = state.isLikeEnabled

        findViewById<LinearLayout>(ViewIds.like_post_button).setVisibleOrInvisible(state.isLikeEnabled)

        val likeColor = findViewById<DTextView>(ViewIds.like_count)
        likeColor.setVisibleOrInvisible(state.isLikeEnabled)

        // Example: liked and enabled gives post_tint at full alpha, while not liked and disabled
        // gives post_detail at 0.3 alpha.
        likeColor.setTextColor(likeColor.getCustomThemeFromView()
                .getColor(if (state.isLiked) "post_tint" else "post_detail").withAlpha(if (state.isLikeEnabled) 1.0f else 0.3f))

        // The text becomes null if vm has been cleared.
        likeColor.text = vm?.formatLikeCount(state.likeCount)

        // While in progress the spinner replaces the icon; otherwise the icon's visibility follows
        // isLikeEnabled.
        if (state.isLikeProgressVisible) {
            findViewById<DAppCompatImageView>(ViewIds.like_post_button_icon).visibility = View.GONE
            findViewById<ProgressBar>(ViewIds.like_progress).visibility = View.VISIBLE
        } else {
            findViewById<DAppCompatImageView>(ViewIds.like_post_button_icon).setVisibleOrInvisible(state.isLikeEnabled)
            findViewById<ProgressBar>(ViewIds.like_progress).visibility = View.GONE
        }


    }

    private fun setShare(state: SocialState) {
        // Disabled hides the whole share button; enabled shows it and switches between icon and spinner.
        if (state.isShareEnabled) {
            findViewById<LinearLayout>(ViewIds.share_button).visibility = View.VISIBLE
            if (state.isShareProgressVisible) {
                findViewById<DAppCompatImageView>(ViewIds.share_button_icon).visibility = View.GONE
                findViewById<ProgressBar>(ViewIds.share_progress).visibility = View.VISIBLE
            } else {
                findViewById<DAppCompatImageView>(ViewIds.share_button_icon).visibility = View.VISIBLE
                findViewById<ProgressBar>(ViewIds.share_progress).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(ViewIds.share_button).visibility = View.GONE
        }
    }
}
