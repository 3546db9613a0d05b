/*
 * Shows the menu sections through a ListAdapter. Each submitted list is diffed by SectionDiff,
 * each row is inflated from item_nav_section and filled in onBindViewHolder, and a tap on a row
 * hands that row's section to onItemClick.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.disciple.core.service.config.dto.SectionDto
import uk.co.valroro.odins.R

/**
 * The menu's list of app sections: one row per section with its title and, when it has one, its
 * unread badge. A tap reports the section.
 */
class NavigationAdapter(
    private val onItemClick: (SectionDto) -> Unit
) : ListAdapter<SectionDto, NavigationAdapter.SectionViewHolder>(SectionDiff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
        SectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_nav_section, parent, false))

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = getItem(position)
        // When the title is null, the name of the section's type is shown instead; if both are
        // null, the row shows no title.
        holder.title.text = section.title ?: section.type?.name
        holder.badge.text = section.badgeCount
        // The badge is hidden whenever badgeCount is null, so a section without a count shows only
        // its title.
        holder.badge.isVisible = section.badgeCount != null
        // The listener captures this section, so a recycled holder reports the section it was last
        // bound to.
        holder.itemView.setOnClickListener { onItemClick(section) }
    }

    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.nav_item_title)
        val badge: TextView = view.findViewById(R.id.nav_item_badge)
    }

    private object SectionDiff : DiffUtil.ItemCallback<SectionDto>() {
        /**
         * Two entries count as the same section only when type, wallId, url and link all match; a
         * change in any of them is treated as a removal and an insertion.
         */
        override fun areItemsTheSame(oldItem: SectionDto, newItem: SectionDto): Boolean =
            oldItem.type == newItem.type && oldItem.wallId == newItem.wallId && oldItem.url == newItem.url && oldItem.link == newItem.link

        /**
         * SectionDto's equals decides whether a matching section needs its row rebound.
         */
        override fun areContentsTheSame(oldItem: SectionDto, newItem: SectionDto): Boolean = oldItem == newItem
    }
}
