/*
 * Binds one Group into a selectable list row, showing its name, a pluralised member count, its
 * image or a placeholder, and a tick if it is the selected group. Each bind first resets the tick,
 * the row selection and the members layout to their defaults, then applies the group's values, so
 * a recycled row doesn't keep an earlier row's state.
 */
package app.groups2

import android.app.Application
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.media.StringResources
import clicks.bind as clickBind
import model.Identifiable
import uk.co.valroro.adapter.BaseEndlessListViewHolder2
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.odins.R

class GroupViewHolder(
    val root: View,
    onClick: (Group, position: Int) -> Unit
): BaseEndlessListViewHolder2(root) {

    private val itemName: TextView by lazy { itemView.findViewById<TextView>(R.id.item_group_name) }
    private val itemImage: ImageView by lazy { itemView.findViewById<ImageView>(R.id.item_group_image) }
    private val membersLayout: View by lazy { itemView.findViewById<View>(R.id.members_layout) }
    private val layoutTick: View by lazy { itemView.findViewById<View>(R.id.layout_tick) }
    private val membersLabel: TextView by lazy { itemView.findViewById<TextView>(R.id.members_label) }
    /**
     * Holds the last value passed to bindGroup, null included; the click handler reads it.
     */
    var group: Group? = null
        private set
    /**
     * Used here only to resolve the members plural label.
     */
    val imageLoader: StringResources
    private val placeHolder: View by lazy { itemView.findViewById<View>(R.id.placeholder) }

    var selectedGroup: Group? = null

    init {
        imageLoader = StringResources(root.context.applicationContext as Application)
        root.clickBind {
            group?.let {
                // Does nothing until a group is bound; the position argument is always 0.
                onClick(it, 0)
            }
        }

    }

    override fun bindCustomView(item: Identifiable, data: Any?) = bindGroup(item as Group?, null)

    fun bindGroup(element: Group?, v: Void?) {
        group = element
        // A null group is stored, but the views keep whatever they showed before.
        element ?: return

        itemName.text = element.name
        membersLabel.text = imageLoader.getPluralStringOrFallback(R.plurals.members, element.membersCount, R.string.members_header)

        ImageLoader.clear(itemImage)

        if (element.hasDefaultGroupImage) {
            itemImage.visibility = View.GONE
            placeHolder.visibility = View.VISIBLE
        } else {
            itemImage.visibility = View.VISIBLE
            placeHolder.visibility = View.GONE

            ImageLoader.loadImage(element.image?.versions, itemImage, ImageScaleType.PLAIN)
        }

        membersLayout.visibility = View.VISIBLE
        layoutTick.visibility = View.GONE
        root.isSelected = false

        // Hidden when there are no members or they aren't viewable, so membersCount 0 hides it
        // even if members are viewable.
        if (element.membersCount == 0 || !element.isMembersViewable) {
            membersLayout.visibility = View.GONE
        }
        // Compared by key rather than by instance, so a reloaded copy of the selected group still
        // gets the tick.
        if (element.key == selectedGroup?.key) {
            layoutTick.visibility = View.VISIBLE
            root.isSelected = true
        }
    }
}
