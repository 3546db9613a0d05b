/*
 * Fills a group row with the group's name, image and an unread-post badge, and reports clicks on
 * the row with the last bound entry and id 0. The adapter assigns unreadCounts before each bind,
 * and bind looks up the group id there to choose the badge text.
 */
package groups

import android.app.Application
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.glide.ImageLoader
import app.glide.ImageScaleType
import app.media.StringResources
import clicks.bind as bindClick
import uk.co.valroro.odins.R.id as ViewIds
import uk.co.valroro.adapter.BaseEndlessListViewHolder
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.odins.R
import uk.co.valroro.view.CropImageView

class GroupViewHolder(
    private val root: View,
    onClick: (GroupListEntry, id: Int) -> Unit) : BaseEndlessListViewHolder<GroupListEntry>(root, onClick) {

    private var selectedEntry: GroupListEntry? = null

    private val resourceProvider by lazy {
        StringResources(root.context.applicationContext as Application)
    }

    var unreadCounts: Map<String, Int> = emptyMap()

    init {
        root.bindClick {
            selectedEntry?.let {
                onClick(it, 0)
            }
        }
    }

    /**
     * Entries other than GroupItem are only recorded for clicks, and their views are left as they
     * are.
     */
    override fun bind(element: GroupListEntry) {
        super.bind(element)
        selectedEntry = element

        if (element is GroupListEntry.GroupItem) {
            root.findViewById<TextView>(ViewIds.item_group_title).text = element.group.name

            // The image is loaded only when this row's layout contains the image view.
            if (root.findViewById<CropImageView>(ViewIds.item_group_image) != null) {
                ImageLoader.loadImage(element.group?.image?.versions,
                    root.findViewById(ViewIds.item_group_image) as CropImageView,
                    ImageScaleType.PLAIN,
                    200f,
                    0)
            }

            // A group missing from the map counts as zero unread posts.
            val unReadCountValue = unreadCounts[element.group.id] ?: 0

            // A count above one uses the posts plural string, so 3 gives the plural form for 3,
            // while exactly one shows the new_post string instead. Zero or less clears the text
            // and hides the badge with INVISIBLE, so the row keeps the badge's space.
            if (unReadCountValue > 1) {
                root.findViewById<LinearLayout>(ViewIds.item_group_unread_layout).visibility = View.VISIBLE
                root.findViewById<TextView>(ViewIds.item_group_unread_count).text =
                    resourceProvider.getPluralString(R.plurals.posts, unReadCountValue)
            } else if (unReadCountValue > 0) {
                root.findViewById<LinearLayout>(ViewIds.item_group_unread_layout).visibility = View.VISIBLE
                root.findViewById<TextView>(ViewIds.item_group_unread_count).text =
                    resourceProvider.getString(R.string.new_post)
            } else {
                root.findViewById<TextView>(ViewIds.item_group_unread_count).text = ""
                root.findViewById<LinearLayout>(ViewIds.item_group_unread_layout).visibility = View.INVISIBLE
            }
        }
    }
}
