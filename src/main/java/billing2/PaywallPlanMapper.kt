/*
 * Picks which subscription plans to offer. It returns the plans built from the restrictions, or
 * none at all once any purchased paywall plan shares a name with one of them.
 */
package billing2

import billing5.Paywall
import billing5.SubscriptionPlan

class PaywallPlanMapper(private val subscriptionPlanDtoMapper: SubscriptionPlanDtoMapper) {
    fun getAvailablePlans(paywall: Paywall, subscriptionScope: SubscriptionRestrictions): List<SubscriptionPlan> {
        val restrictedPlans: List<SubscriptionPlan> = getSubscriptionPlans(subscriptionScope)
        val purchasedPlans: List<Paywall.Plan> = paywall.plans.filter { it.isPurchased }
        val mapPlansByName: Map<String, Paywall.Plan> = purchasedPlans.associateBy { it.name }
        // Example: restricted plans A and B with purchased plan B give an empty list; with only
        // plan C purchased, both A and B are returned.
        val result = restrictedPlans.find { mapPlansByName[it.name] != null }
        if (result != null) return emptyList()
        return restrictedPlans
    }

    private fun getSubscriptionPlans(subscriptionScope: SubscriptionRestrictions): List<SubscriptionPlan> {
        // A null restriction list, null entries and entries whose subscription is null are all
        // skipped.
        return subscriptionScope.subscriptionPlanRestrictions.orEmpty()
                .filterNotNull()
                .mapNotNull { s -> s.subscription?.let { subscriptionPlanDtoMapper.mapToModel(it) } }
    }
}
