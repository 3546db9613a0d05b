/*
 * Shows a group row's name and forwards taps to the model's listener. bind attaches one reused
 * Observer to the view model's entry LiveData, which rewrites the text for every entry;
 * unsubscribe detaches it and forgets the model. The click handler reads vm at tap time, so an
 * unbound view ignores taps.
 */
package app.groupwidget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.odins.R

/**
 * One group of the onefeed's horizontal group list: the group's name (the footer reads "More
 * groups"); a tap goes to the item's listener.
 */
class HorizontalGroupWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), ViewModelView<HorizontalGroupWidgetVM> {

    override var vm: HorizontalGroupWidgetVM? = null

    private val nameView = TextView(context).apply { gravity = Gravity.CENTER }
    private val entryObserver = Observer<GroupListEntry> { entry ->
        nameView.text = when (entry) {
            is GroupListEntry.GroupItem -> entry.group.name
            is GroupListEntry.GroupFooter -> context.getString(R.string.more_groups)
        }
    }

    init {
        // 8 dp is converted to pixels and truncated, so at density 2.0 that is 16 px on each side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(nameView)
        setOnClickListener { vm?.let { it.listener?.onItemClicked(it) } }
    }

    override fun bind(lifecycleOwner: LifecycleOwner, vm: HorizontalGroupWidgetVM) {
        // unsubscribe runs first so the previous model's LiveData stops writing into this view
        // once it is rebound.
        unsubscribe()
        this.vm = vm
        vm.entryLiveData.observe(lifecycleOwner, entryObserver)
    }

    override fun unsubscribe() {
        vm?.entryLiveData?.removeObserver(entryObserver)
        vm = null
    }
}
