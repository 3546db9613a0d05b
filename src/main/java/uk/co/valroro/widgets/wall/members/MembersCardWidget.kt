package uk.co.valroro.widgets.wall.members

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.lifecycle.ViewModelView
import app.glide.ImageLoader
import avatar.AvatarData
import avatar.AvatarWidgetViewModel
import members2.MembersData
import members2.MembersListItem
import members2.MembersWidgetViewModel

/**
 * A card of members (a wall's FeedItem.MembersCardItem, the group info's lists): its title and
 * count, the members' names and a see-all entry.
 */
class MembersCardWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), ViewModelView<MembersWidgetViewModel> {

    override var vm: MembersWidgetViewModel? = null

    private val titleView = TextView(context)
    private val namesView = LinearLayout(context).apply { orientation = VERTICAL }
    private val seeAllView = TextView(context).apply { setText(uk.co.valroro.odins.R.string.group_info_see_all) }
    private var usernameColor: Int? = null
    private val observer = Observer<MembersData> { data ->
        titleView.text = context.getString(data.titleRes) + " " + data.formattedMembersCount
        // Each member's name opens the member, as its avatar does; see all opens the whole list.
        namesView.removeAllViews()
        data.members.filterIsInstance<MembersListItem.FriendItem>().forEach { member ->
            namesView.addView(TextView(context).apply {
                text = member.name
                usernameColor?.let(::setTextColor)
                setOnClickListener { vm?.notifyAvatarClicked(AvatarWidgetViewModel().also { it.avatarLiveData.value = AvatarData(member.userId, null, member.badge, member.badgeImage, false, ImageLoader.AvatarType.POST) }) }
            })
        }
        seeAllView.visibility = if (data.seeAllButtonVisible) VISIBLE else GONE
        seeAllView.setOnClickListener { vm?.notifyItemClicked(MembersListItem.SeeAllItem(data.members.size, null, data.type)) }
    }

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(namesView)
        addView(seeAllView)
    }

    fun setTitleTextColor(color: Int) = titleView.setTextColor(color)

    fun setSeeAllTextColor(color: Int) = seeAllView.setTextColor(color)

    fun setUsernameColor(color: Int) {
        usernameColor = color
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
