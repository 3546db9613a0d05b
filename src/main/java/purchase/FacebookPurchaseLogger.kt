/*
 * Builds a PurchaseEvent from SkuDetails and logs it as a purchase with price, currency and a
 * product bundle. It then logs a "Begin Subscription" event whatever the purchase type, and
 * flushes the logger.
 */
package purchase

import app.analytics.EventLogger
import com.android.billingclient.api.SkuDetails

class FacebookPurchaseLogger(private val facebookLogger: EventLogger,
                             private val purchaseEventFactory: PurchaseEvent.PurchaseEventFactory) {


    fun logPurchase(skuDetails: SkuDetails) {
        val purchaseEvent = purchaseEventFactory.create(skuDetails)
        facebookLogger.logPurchase(purchaseEvent.price, purchaseEvent.currency, purchaseEvent.toBundle())
        facebookLogger.logEvent("Begin Subscription")
        facebookLogger.flush()
    }

    enum class PurchaseType {
        PRODUCT, SUBSCRIPTION
    }
}
