/*
 * Holds the optional package name and subscription id of a subscription.
 */
package uk.co.valroro.disciple.core.repository.startup.model

data class SubscriptionDetails(
    val packageName: String? = null,
    val subscriptionId: String? = null
)
