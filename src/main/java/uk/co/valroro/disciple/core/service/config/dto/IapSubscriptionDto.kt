/*
 * ids maps each Android subscription to its subscriptionId, in order, and is recomputed on every
 * read. Its entries may be null.
 */
package uk.co.valroro.disciple.core.service.config.dto

import billing2.SubscriptionPlanDto

/**
 * An in-app subscription by name, with its Google Play subscription ids.
 */
data class IapSubscriptionDto(
        val name: String? = null,
        val androidSubscriptions: List<SubscriptionPlanDto.AndroidSubscription> = emptyList()
) {
    val ids: List<String?>
        get() = androidSubscriptions.map { it.subscriptionId }
}
