/*
 * Pairs a paywall plan with a three-state inclusion flag. The nested factory derives the flag from
 * the required subscription names. Equality and hashing are by value over both fields.
 */
package paywall.ui

import billing5.Paywall

class PlanCardItem(
    val plan: Paywall.Plan,
    val isIncluded: Boolean? // null when no plans are required or the plan is purchased, else whether the plan is among the required ones
) {
    /**
     * True only for a purchased plan whose manage URL is neither null nor blank.
     */
    fun hasManageSubscription(): Boolean {
        val url = plan.manageSubscriptionUrl
        return plan.isPurchased && url.isNullOrBlank().not()
    }

    class Factory {
        fun create(plan: Paywall.Plan, requiredSubscriptions: Set<String>): PlanCardItem {
            // Empty requirements or a purchased plan give null. Otherwise the plan name is
            // checked, e.g. required {"pro"} gives true for plan "pro" and false for "basic".
            return if (requiredSubscriptions.isEmpty() || plan.isPurchased) {
                PlanCardItem(plan, isIncluded = null)
            } else {
                PlanCardItem(plan, isIncluded = requiredSubscriptions.contains(plan.name))
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlanCardItem) return false

        if (plan != other.plan) return false
        if (isIncluded != other.isIncluded) return false

        return true
    }

    override fun hashCode(): Int {
        var result = plan.hashCode()
        result = 31 * result + (isIncluded?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlanCardItem(plan=$plan, isIncluded=$isIncluded)"
    }
}
