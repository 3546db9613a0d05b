/*
 * Logs a purchase for each reported product that is a SkuProduct, passing its skuDetails to the
 * logger; any other product type is ignored.
 */
package invite2

import billing7.ProductCallback
import app.billing2.SkuDetailsProduct as SkuProduct
import purchase.AppsFlyerPurchaseLogger
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct

class AppsFlyerPurchaseListener(
    private val appsFlyersEvents: AppsFlyerPurchaseLogger
) : ProductCallback {

    override fun onProduct(iabProduct: IabProduct) {
        if (iabProduct is SkuProduct) {
            appsFlyersEvents.logPurchase(iabProduct.skuDetails)
        }
    }
}
