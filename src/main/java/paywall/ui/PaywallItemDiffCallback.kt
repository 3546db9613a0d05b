/*
 * Tells DiffUtil that two plan cards are the same item when the concatenated subscriptionId and
 * name of their plans match. Their contents are unchanged when the cards are equal.
 */
package paywall.ui

import androidx.recyclerview.widget.DiffUtil

object PaywallItemDiffCallback : DiffUtil.ItemCallback<PlanCardItem>() {
    override fun areItemsTheSame(oldItem: PlanCardItem, newItem: PlanCardItem) =
            with(oldItem.plan) { "$subscriptionId$name" } == with(newItem.plan) { "$subscriptionId$name" }

    override fun areContentsTheSame(oldItem: PlanCardItem, newItem: PlanCardItem) =
            oldItem == newItem
}
