/*
 * Models paywall content: optional text fields, purchasable plans and subscription plans. Every
 * field defaults to null or an empty list, so Paywall() and EMPTY are the blank paywall that
 * mapBillingError returns.
 */
package billing5

import java.time.Period

data class Paywall(
    val heading: String? = null,
    val descriptionBase64: String? = null,
    val footer: String? = null,
    val plans: List<Plan> = emptyList(),
    val subscriptionPlans: List<SubscriptionPlan> = emptyList()
) {

    companion object {
        val EMPTY = Paywall()
    }

    /**
     * False for an empty plan list; subscriptionPlans are not checked.
     */
    fun hasPurchasedPlan() = plans.any { it.isPurchased }

    data class Plan(

        val name: String,
        val subscriptionId: String,
        val subscriptionPeriod: Period,
        val price: String,
        val priceAmountMicros: Long,
        val cta: String,
        val manageSubscriptionUrl: String?,
        val title: String?,
        val descriptionBase64: String?,
        val iconUrl: String?,
        val purchaseState: PurchaseState
    ) {

        val isPurchased get() = purchaseState != NotPurchased
    }
}
