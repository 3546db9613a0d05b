/*
 * Shows one group entry in a horizontal list. A view bound to a GroupItemViewModel observes its
 * entry LiveData and switches between a group layout with image and title and an alternate layout
 * for other entry kinds. Clicks are forwarded to the bound view model. bind relies on unsubscribe,
 * which detaches the observer and frees the loaded image so a reused view stops showing or
 * receiving the previous entry.
 */
package group

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.lifecycle.ViewModelView
import click.bindClick
import kotlinx.android.synthetic.main.widget_horizontal_group_item.view.*
import mention.dpToPx
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.odins.R

class GroupItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr), ViewModelView<GroupItemViewModel> {
    override var vm: GroupItemViewModel? = null

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_horizontal_group_item, this, true)

        horizontal_group_item_image.setPercents(0.5f, 0.5f)
        this@GroupItemView.bindClick {
            vm?.onClick()
        }
    }

    /**
     * A single observer instance, so removeObserver can detach exactly what bind attached.
     */
    private val groupObserver = Observer<GroupListEntry> { it -> setGroupEntry(it) }

    /**
     * Null entries are ignored, leaving whatever was displayed before.
     */
    private fun setGroupEntry(group: GroupListEntry?) {
        if (group != null) {
            when(group) {
                is GroupListEntry.GroupItem -> {
                    viewSwitcherX.setDisplayedChild(0)

                    // The image loads only when both the image and its versions exist; otherwise
                    // the view stays as unsubscribe left it.
                    group.group.image?.let { groupImage ->
                        groupImage.versions?.let { versions ->
                            ImageLoader.loadAndCropImage(
                                versions,
                                horizontal_group_item_image,
                                ImageScaleType.PLAIN,
                                dpToPx(context, 72),
                                R.drawable.gradient_groups_item)
                        }
                    }

                    groupNameV.text = group.group.title
                }
                else -> {
                    viewSwitcherX.setDisplayedChild(1)
                    groupNameV.text = ""
                }
            }
        }
    }

    override fun bind(owner: LifecycleOwner, vm: GroupItemViewModel) {
        // Clears any earlier binding first, so one view never listens to two view models.
        unsubscribe()
        this.vm = vm
        vm.entryLiveData.observe(owner, groupObserver)
    }

    override fun unsubscribe() {
        vm?.entryLiveData?.removeObserver(groupObserver)
        ImageLoader.clearAndFreeImage(horizontal_group_item_image)
        vm = null
    }
}
