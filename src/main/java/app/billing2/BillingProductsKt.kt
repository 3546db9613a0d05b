/*
 * Builds a logger action that logs SkuDetails only for a SkuDetailsProduct; any other product
 * gives a no-op.
 */
package app.billing2

import purchase.FacebookPurchaseLogger
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct

fun IabProduct.toPurchaseAction(): FacebookPurchaseLogger.() -> Unit {
    val action: FacebookPurchaseLogger.() -> Unit = {
        if (this@toPurchaseAction is SkuDetailsProduct) {
            logPurchase(skuDetails)
        }
    }

    return action
}
