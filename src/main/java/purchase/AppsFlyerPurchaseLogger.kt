/*
 * Builds a PurchaseEvent from SkuDetails and sends it to analytics as an "af_purchase" event with
 * AppsFlyer parameters.
 */
package purchase

import analytics2.Analytics
import com.android.billingclient.api.SkuDetails

class AppsFlyerPurchaseLogger(
    private val appsFlyerLogger: Analytics,
    private val purchaseEventFactory: PurchaseEvent.PurchaseEventFactory
) {
    fun logPurchase(skuDetails: SkuDetails) {
        val purchaseEvent = purchaseEventFactory.create(skuDetails)
        appsFlyerLogger.logEvent2("af_purchase", purchaseEvent.toAppsFlyerParams())
    }
}
