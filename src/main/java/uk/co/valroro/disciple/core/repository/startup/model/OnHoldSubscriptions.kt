/*
 * Holds the optional fields of an on-hold subscription purchase.
 */
package uk.co.valroro.disciple.core.repository.startup.model

data class OnHoldSubscriptions(
    val autoRenewing: Boolean? = null,
    val paymentState: String? = null,
    val subscription: SubscriptionDetails? = null
)
