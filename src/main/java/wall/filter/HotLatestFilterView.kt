/*
 * A single text button shows the current hottest or latest filter and, on click, asks its bound
 * view model to switch to the other one. The view model's filterState LiveData drives both the
 * label and the button's tag, and clicks read the tag rather than the label. bind replaces any
 * earlier subscription, while unsubscribe detaches the observer and drops the view model, after
 * which clicks do nothing.
 */
package wall.filter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import uk.co.valroro.odins.R
import uk.co.valroro.theme.widget.text.DTextView

/**
 * A two state switch between the hottest and latest filters
 */
class HotLatestFilterView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr), ViewModelView<HotLatestViewModel> {

    override var vm: HotLatestViewModel? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_hottest_latest, this, true)
        // Set before any bind so the first click has a tag to compare; it matches the view model's
        // initial HOTTEST.
        hottestLatest.tag = HotLatestFilter.HOTTEST // default

        hottestLatest.setOnClickListener { onFilterClicked(it) }
    }

    /**
     * Looked up on every access rather than cached.
     */
    private val hottestLatest: DTextView
        get() = this.findViewById(R.id.hottest_latest_filter_hottest_btn)

    private fun setState(newState: HotLatestFilter) {
        when (newState) {
            HotLatestFilter.HOTTEST -> {
                hottestLatest.text = context.getString(R.string.group_header_hottest)
            }
            HotLatestFilter.LATEST -> hottestLatest.text = context.getString(R.string.group_header_latest)
        }

        hottestLatest.tag = newState
    }

    private val filterObserver = Observer<HotLatestFilter> { setState(it) }

    fun onFilterClicked(it: View) {
        if (it.tag == HotLatestFilter.HOTTEST) {
            vm?.selectLatest()
        } else {
            vm?.selectHottest()
        }
    }

    override fun bind(owner: LifecycleOwner, vm: HotLatestViewModel) {
        unsubscribe()
        this.vm = vm
        vm.filterState.observe(owner, filterObserver)
    }

    override fun unsubscribe() {
        vm?.filterState?.removeObserver(filterObserver)
        vm = null
    }
}
