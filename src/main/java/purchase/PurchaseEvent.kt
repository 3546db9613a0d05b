/*
 * Turns Play Billing SkuDetails into a PurchaseEvent and renders it for two analytics back ends.
 * PurchaseEventFactory.create parses currency, price and type, leaving currency or price null when
 * they can't be parsed. toAppsFlyerParams and toBundle then format the same event for AppsFlyer
 * and Facebook logging.
 */
package purchase

import android.os.Bundle
import android.util.Log
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AFInAppEventParameterName
import java.math.BigDecimal
import java.util.Currency

/**
 * priceAmountMicros is the price times one million, so 1_990_000 micros divide to 1.99.
 */
private const val DIVIDER_TO_PRICE = 1000_000L
private const val type_subs = "subs"

class PurchaseEvent(
    private val productId: String, private val productName: String,
    private val purchaseType: FacebookPurchaseLogger.PurchaseType, val price: BigDecimal?,
    val currency: Currency?
) {
    private var bundleFactory: () -> Bundle = { Bundle() }
    /**
     * Quantity is fixed at 1, and price and currency pass through as they are, so either may be
     * null.
     */
    fun toAppsFlyerParams(): Map<String, Any?> =
        mapOf(
            AFInAppEventParameterName.CONTENT_ID to productId,
            AFInAppEventParameterName.REVENUE to price,
            AFInAppEventParameterName.CURRENCY to currency,
            AFInAppEventParameterName.QUANTITY to 1
        )

    fun toBundle(): Bundle {
        return bundleFactory().also {
            it.putString("product_type", purchaseType.toString())
            it.putString("product_name", productName)
            it.putString("product_id", productId)
        }
    }

    class PurchaseEventFactory {
        fun create(skuDetails: SkuDetails): PurchaseEvent {
            // An unknown currency code makes Currency.getInstance throw IllegalArgumentException;
            // the event then carries a null currency instead of failing.
            val currency: Currency? = try {
                Currency.getInstance(skuDetails.priceCurrencyCode)
            } catch (e: IllegalArgumentException) {
                Log.e("PurchaseEventFactory", "Can not recognise currency", e)
                null
            }
            val price: BigDecimal? = try {
                // Because the value goes through Double, the BigDecimal keeps the double's binary
                // value, so 1.99 becomes 1.98999999999999999111821580299874767661094665527343750.
                BigDecimal(skuDetails.priceAmountMicros.toDouble() / DIVIDER_TO_PRICE)
            } catch (e: NumberFormatException) {
                Log.e("PurchaseEventFactory", "Cant convert: ${skuDetails.priceAmountMicros} to Double.", e)
                null
            }
            // Only the type string "subs" gives SUBSCRIPTION; any other value counts as PRODUCT.
            val purchaseType: FacebookPurchaseLogger.PurchaseType = when (skuDetails.type) {
                type_subs -> FacebookPurchaseLogger.PurchaseType.SUBSCRIPTION
                else -> FacebookPurchaseLogger.PurchaseType.PRODUCT
            }

            val productId: String = skuDetails.sku
            // The SKU id also serves as the product name.
            val productName: String = skuDetails.sku

            return PurchaseEvent(
                productId = productId,
                productName = productName,
                purchaseType = purchaseType,
                price = price,
                currency = currency
            )
        }
    }
}
