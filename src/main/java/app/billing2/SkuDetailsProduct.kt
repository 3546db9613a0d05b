/*
 * Adapts SkuDetails to the app's IabProduct by reading each field from the wrapped details on
 * every access; skuDetails stays public so toPurchaseAction can hand it to the logger.
 */
package app.billing2

import com.android.billingclient.api.SkuDetails
import uk.co.valroro.disciple.core.repository.subscription.model.value.IabProduct

class SkuDetailsProduct(
    val skuDetails: SkuDetails
) : IabProduct {
    override val productId: String
        get() = skuDetails.sku
    override val type: String
        get() = skuDetails.type
    override val price: String
        get() = skuDetails.price
    /**
     * Micro-units as text, not a formatted price: 1.99 gives "1990000".
     */
    override val priceValue: String
        get() = skuDetails.priceAmountMicros.toString()
    override val priceCurrencyCode: String
        get() = skuDetails.priceCurrencyCode
    override val title: String
        get() = skuDetails.title
    override val description: String
        get() = skuDetails.description
    override val freeTrialPeriod: String
        get() = skuDetails.freeTrialPeriod
    override val subscriptionPeriod: String
        get() = skuDetails.subscriptionPeriod
}
