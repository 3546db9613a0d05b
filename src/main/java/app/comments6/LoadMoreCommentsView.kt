/*
 * Shows the load-more-comments row, a text button that is swapped for a progress bar while its
 * LoadMoreCommentsVM is loading. A click anywhere on the row asks the bound model to load. bind
 * starts observing the model's loading flag and count, and unsubscribe removes both observers and
 * drops the model. Child views are looked up by id and cached.
 */
package app.comments6

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner as q_2
import app.lifecycle.ViewModelView
import app.lifecycle.nonNullObserver
import app.ui3.setGone
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView

/**
 * View displaying a "load more comments" button
 */
class LoadMoreCommentsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr),
      ViewModelView<LoadMoreCommentsVM> {

    private val viewCache = mutableMapOf<Int, View>()
    override var vm: LoadMoreCommentsVM? = null

    init {
        this.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        LayoutInflater.from(context).inflate(R.layout.load_more_comments, this, true)
        // Initial text without a count; setCount replaces it once the model's count arrives.
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }.text = context.getString(R.string.view_next_comments)
        // With no bound model the click is ignored, and requestLoad drops repeat clicks while
        // loading.
        setOnClickListener {
            vm?.requestLoad()
        }
    }

    /**
     * Kept as fields so unsubscribe can remove the same observer instances that bind added.
     */
    private val loaderObserver = nonNullObserver(::loaderVisibility)
    private val countObserver = nonNullObserver(::setCount)

    override fun bind(lifecycleOwner: q_2, vm: LoadMoreCommentsVM) {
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
     * bar, and false does the reverse.
     */
    fun loaderVisibility(loading: Boolean){
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }.setGone(loading)
        findCachedView(R.id.view_previous_comments_button_progress).let { it as ProgressBar }.setGone(!loading)
    }

    private fun setCount(count: Int) {
        // The count is formatted into the string as text.
        findCachedView(R.id.view_previous_comments_button).let { it as DTextView }.text  = context.getString(R.string.view_next_comments, count.toString())
    }

    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            // Only views that were found are cached, so a missing id is searched again on the next
            // call.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
