/*
 * A clickable row that asks its bound view model for more comments and shows that model's state.
 * bind attaches two observers: the loading flag switches the label and the progress bar to
 * opposite visibility, and the count fills the label text. Clicks do nothing until bind sets vm.
 * unsubscribe removes the same two observers and clears vm. Child views are found once by id and
 * then reused from a map.
 */
package app.comments6

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import app.lifecycle.nonNullObserver
import app.ui3.setGone
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView

/**
 * Special comment view allowing to load more comments.
 */
class LoadMoreCommentsView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle), ViewModelView<LoadMoreCommentsViewModel> {

    /**
     * Stays null until bind runs. While it is null, the safe call in the click listener makes
     * clicks do nothing.
     */
    override var vm: LoadMoreCommentsViewModel? = null

    init {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.load_more_comments, this, true)

        // Repeated clicks during a load reach requestMore, which ignores them while the loading
        // flag is true.
        setOnClickListener { vm?.run { requestMore() } }
    }

    override fun bind(owner: LifecycleOwner, vm: LoadMoreCommentsViewModel) {
        this.vm = vm
        // The observers are properties declared below. Because bind runs after construction, they
        // are already initialised here.
        vm.loadingData.observe(owner, loaderVisibilityData)
        vm.countData.observe(owner, previousCountData)
    }

    /**
     * Both views take their visibility from the same flag, one with it negated, so they always
     * toggle in opposite directions.
     */
    private val loaderVisibilityData: Observer<Boolean> = nonNullObserver { visible ->
        val textView: DTextView = findCachedView(ViewIds.view_previous_comments_button) as DTextView
        textView.setGone(visible)
        val progressBar: ProgressBar = findCachedView(ViewIds.view_previous_comments_button_progress) as ProgressBar
        progressBar.setGone(visible.not())
    }

    /**
     * The count is turned into a string before it is put into the string resource.
     */
    private val previousCountData: Observer<Int> = nonNullObserver { count ->
        (findCachedView(ViewIds.view_previous_comments_button) as DTextView).text =
            context.getString(R.string.view_n_previous_comments, count.toString())
    }

    /**
     * Removal works only because these are the same observer instances that bind attached. Calling
     * this before bind does nothing.
     */
    override fun unsubscribe() {
        vm?.loadingData?.removeObserver(loaderVisibilityData)
        vm?.countData?.removeObserver(previousCountData)
        vm = null
    }

    private val cachedViews = mutableMapOf<Int, View>()

    /**
     * Only found views are cached. A missing id is searched again on every call. cachedViews is
     * initialised after the init block, so this must not be called from init.
     */
    fun findCachedView(id: Int): View? {
        if (cachedViews.contains(id)) {
            return cachedViews.get(id)
        }

        val findViewById = findViewById<View> (id)
        if (findViewById == null) { return null }

        cachedViews.put(id, findViewById)
        return findViewById
    }

}
