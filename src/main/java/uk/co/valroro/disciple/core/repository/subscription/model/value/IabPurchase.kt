/*
 * Store purchase fields. purchaseTime, purchaseState and autoRenewing are non-null primitives; the
 * string fields may be null.
 */
package uk.co.valroro.disciple.core.repository.subscription.model.value

/**
 * A purchase as the app store reports it.
 */
interface IabPurchase {
    val orderId: String?
    val packageName: String?
    val productId: String?
    val purchaseTime: Long
    val purchaseToken: String?
    val developerPayload: String?
    val purchaseState: Int
    val autoRenewing: Boolean
}
