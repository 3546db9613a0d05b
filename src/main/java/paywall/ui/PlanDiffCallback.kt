/*
 * Tells a RecyclerView list when two plan items are the same: their subscriptionId and name
 * strings joined must match. Only then are the full items compared with equals to decide on a
 * rebind.
 */
package paywall.ui

import androidx.recyclerview.widget.DiffUtil

internal class PlanDiffCallback : DiffUtil.ItemCallback<PlanListItem>() {

    override fun areItemsTheSame(oldItem: PlanListItem, newItem: PlanListItem): Boolean {

        return oldItem.plan.subscriptionId + oldItem.plan.name == newItem.plan.subscriptionId + newItem.plan.name
    }

    override fun areContentsTheSame(oldItem: PlanListItem, newItem: PlanListItem): Boolean {
        return oldItem == newItem
    }
}
