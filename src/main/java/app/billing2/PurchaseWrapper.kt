/*
 * Adapts a billing library Purchase to the app's IabPurchase, reading each value from the wrapped
 * purchase on every access rather than storing copies.
 */
package app.billing2

import com.android.billingclient.api.Purchase
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabPurchase

class PurchaseWrapper(
    private val purchase: Purchase
) : IabPurchase {
    override val orderId: String
        get() = purchase.orderId
    override val packageName: String
        get() = purchase.packageName
    /**
     * Only the first SKU is exposed; an empty SKU list makes first() throw NoSuchElementException.
     */
    override val productId: String
        get() = purchase.skus.first()
    override val purchaseTime: Long
        get() = purchase.purchaseTime
    override val purchaseToken: String
        get() = purchase.purchaseToken
    override val developerPayload: String
        get() = purchase.developerPayload
    override val purchaseState: Int
        get() = purchase.purchaseState
    override val autoRenewing: Boolean
        get() = purchase.isAutoRenewing
}
