/*
 * Turns a SubscriptionPlanDto into a SubscriptionPlan, returning null when the name is null or
 * blank, and groups the valid subscription ids by package name.
 */
package billing2

import billing5.SubscriptionPlan

class SubscriptionPlanDtoMapper {
    fun mapToModel(dto: SubscriptionPlanDto): SubscriptionPlan? {
        val name = dto.name?.takeIf(String::isNotBlank) ?: return null
        val plans = mutableMapOf<String, MutableSet<String>>()

        dto.androidSubscriptions.orEmpty().filterNotNull().forEach {
            val packageName = it.packageName
            val subId = it.subscriptionId
            if (packageName.isNullOrBlank() || subId.isNullOrBlank()) return@forEach
            // Entries that share a package collapse into one set, e.g. (p, a), (p, b), (p, a) give
            // p to {a, b}.
            val subs = plans.getOrPut(packageName) { mutableSetOf(subId) }
            subs.add(subId)
        }

        return SubscriptionPlan(
            name = name,
            title = dto.title,
            iconUrl = dto.iconUrl?.original,
            description = dto.description,
            subscriptionIds = plans,
        )
    }
}
