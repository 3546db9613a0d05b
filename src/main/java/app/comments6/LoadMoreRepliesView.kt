/*
 * Shows the load-more-replies row, using the same layout and view ids as the comments row. The
 * button is indented by a left margin and swapped for a progress bar while its LoadMoreRepliesVM
 * is loading. A click on the row asks the bound model to load. bind observes the model's loading
 * flag and count, and unsubscribe removes both observers and drops the model. Child views are
 * cached by id after their first successful lookup.
 */
package app.comments6

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner as q_2
import app.lifecycle.ViewModelView
import app.lifecycle.nonNullObserver
import app.ui3.setGone
import mention.dpToPx
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView

/**
 * View displaying a "load more replies" button
 */
class LoadMoreRepliesView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr),
      ViewModelView<LoadMoreRepliesVM> {

    private val viewCache = mutableMapOf<Int, View>()
    override var vm: LoadMoreRepliesVM? = null

    init {
        this.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        LayoutInflater.from(context).inflate(R.layout.load_more_comments, this, true)
        // Initial text without a count; setCount replaces it once the model's count arrives.
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }.text =
                context.getString(R.string.view_next_replies)

        // The cast requires the button's parent in the shared layout to be a RelativeLayout; the
        // 56 dp margin is converted to pixels for this screen.
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }
                .layoutParams.let { it as RelativeLayout.LayoutParams }
                .leftMargin = this.dpToPx(56).toInt()

        // Ignored when no model is bound, and requestLoad drops repeat clicks while loading.
        setOnClickListener {
            vm?.requestLoad()
        }
    }

    /**
     * Kept as fields so unsubscribe removes the exact observer instances that bind added.
     */
    private val loaderObserver = nonNullObserver(::loaderVisibility)
    private val countObserver = nonNullObserver(::setCount)

    override fun bind(lifecycleOwner: q_2, vm: LoadMoreRepliesVM) {
        this.vm = vm
        vm.loading.observe(lifecycleOwner, loaderObserver)
        vm.countData.observe(lifecycleOwner, countObserver)
    }

    override fun unsubscribe() {
        vm?.let {
            vm?.loading?.removeObserver(loaderObserver)
            vm?.countData?.removeObserver(countObserver)
            // Clearing vm makes later clicks do nothing until bind is called again.
            vm = null
        }
    }

    /**
     * Exactly one of the two views shows: loading true hides the button and shows the progress
     * bar.
     */
    fun loaderVisibility(loading: Boolean) {
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }.setGone(loading)
        findCachedView(R.id.view_previous_comments_button_progress).let { it as ProgressBar }.setGone(!loading)
    }

    private fun setCount(count: Int) {
        // The count is formatted into the replies string as text.
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }.text =
                context.getString(R.string.view_next_replies, count.toString())
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // Only views that were found are cached, so a missing id is looked up again on the
            // next call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
