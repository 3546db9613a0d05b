/*
 * Groups a paywall's plans by subscription period for display and carries the set of required
 * subscription names. The factory buckets plans per period, orders periods with
 * PeriodComparator(true) and orders plans by price. When several periods exist, it drops plans
 * whose name appears in no other period, then drops periods left empty. The entity then tells
 * whether only one distinct plan name remains, and where the first required plan sits in the
 * flattened order.
 */
package paywall.ui

import billing5.Paywall
import billing5.PeriodComparator
import java.time.Period

data class PaywallUIEntity(
        val paywall: Paywall,
        val periodPlans: Map<Period, List<Paywall.Plan>>,
        val requiredSubscriptions: Set<String>
) {
    class PaywallUIEntityFactory {
        fun create(paywall: Paywall, requiredSubscriptions: Set<String>): PaywallUIEntity {
            // Both maps are filled in one pass: the plans for each period, and the plan names for
            // each period, which the cross-period filter uses.
            val periodPlans: MutableMap<Period, MutableList<Paywall.Plan>> = mutableMapOf()
            val periodRequiredSubscriptions: MutableMap<Period, MutableSet<String>> = mutableMapOf()

            paywall.plans
                .forEach {
                    val period = it.subscriptionPeriod
                    val plans = periodPlans[period]
                    val requiredIds = periodRequiredSubscriptions[period]

                    if (plans == null) {
                        periodPlans[period] = mutableListOf(it)
                    } else {
                        plans += it
                    }
                    if (requiredIds == null) {
                        periodRequiredSubscriptions[period] = mutableSetOf(it.name)
                    } else {
                        requiredIds += it.name
                    }
                }

            // Mapping the sorted copy keeps period order, and toMap preserves that order, so
            // allPlans lists plans period by period.
            return periodPlans
                .toSortedMap(PeriodComparator(true))
                .map { (period, plans) ->
                    val sortedPlans = when {
                        // Sorts the list in place, cheapest priceAmountMicros first.
                        plans.size > 1 -> plans.apply { sortWith(PlanComparator()) }
                        else -> plans
                    }
                    // with several periods, keep only plans whose subscription is also offered in another period
                    val filteredPlans = when {
                        // Example: monthly has plans A and B, yearly has plan A. Monthly keeps
                        // only A, because B is in no other period, and yearly keeps A. With a
                        // single period nothing is filtered.
                        periodPlans.size == 1 -> sortedPlans
                        else -> {
                            val periodSubscriptions = periodRequiredSubscriptions
                                .toMutableMap()
                                .apply { remove(period) }
                                .flatMap { it.value }
                                .toSet()

                            sortedPlans.filter { plan ->
                                periodSubscriptions.contains(plan.name)
                            }
                        }
                    }

                    when {
                        // A period whose plans were all filtered out is left out of the map.
                        filteredPlans.isEmpty() -> null
                        else -> period to filteredPlans
                    }
                }
                .filterNotNull()
                .toMap()
                .let { PaywallUIEntity(paywall, it, requiredSubscriptions) }
        }

        private class PlanComparator : Comparator<Paywall.Plan> {
            override fun compare(o1: Paywall.Plan, o2: Paywall.Plan) =
                    compareValues(o1.priceAmountMicros, o2.priceAmountMicros)

        }
    }

    /**
     * True when every shown plan has the same name, such as one subscription offered both monthly
     * and yearly. An empty map gives size 0, so false. The value is computed once, without
     * synchronization.
     */
    val isSingleTier: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        periodPlans.values
            .flatMap { it }
            .associateBy { it.name }
            .size == 1
    }

    /**
     * Index in allPlans of the first plan whose name is in requiredSubscriptions, or null when
     * none matches.
     */
    fun indexOfRequiredPlan() =
            allPlans().let { plans ->
                plans
                    .find { plan ->
                        requiredSubscriptions.contains(plan.name)
                    }
                    ?.let {
                        plans.indexOf(it).takeIf { index -> index != -1 }
                    }
            }

    fun allPlans() = periodPlans.values.flatMap { it }
}
