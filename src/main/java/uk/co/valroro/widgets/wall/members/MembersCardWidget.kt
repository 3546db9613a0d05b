package uk.co.valroro.widgets.wall.members

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import members2.MembersData
import members2.MembersWidgetViewModel

/**
 * A wall's card of members (FeedItem.MembersCardItem): its title and count.
 */
class MembersCardWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), ViewModelView<MembersWidgetViewModel> {

    override var vm: MembersWidgetViewModel? = null

    private val titleView = TextView(context)
    private val observer = Observer<MembersData> {
        titleView.text = context.getString(it.titleRes) + " " + it.formattedMembersCount
    }

    init {
        addView(titleView)
    }

    override fun bind(lifecycleOwner: LifecycleOwner, vm: MembersWidgetViewModel) {
        unsubscribe()
        this.vm = vm
        vm.membersData.observe(lifecycleOwner, observer)
    }

    override fun unsubscribe() {
        vm?.membersData?.removeObserver(observer)
        vm = null
    }
}
