/*
 * Exposes the store's product fields as strings. realPriceValue scales priceValue down by 10^6 and
 * strips trailing zeros: 1990000 gives "1.99" and 2000000 gives "2". A priceValue that is not a
 * whole number gives null.
 */
package uk.co.valroro.disciple.core.repository.subscription.model.value

/**
 * A product or subscription as the app store describes it. priceValue is the price in micros
 * ("1990000" for 1.99).
 */
interface IabProduct {
    /**
     * productId is the only property that is never null.
     */
    val productId: String
    val type: String?
    val price: String?
    val priceValue: String?
    val priceCurrencyCode: String?
    val title: String?
    val description: String?
    val freeTrialPeriod: String?
    val subscriptionPeriod: String?

    /**
     * The price as a plain amount ("1.99"), worked out from priceValue; null when that is unknown.
     */
    val realPriceValue: String?
        get() = priceValue?.toLongOrNull()?.let { java.math.BigDecimal.valueOf(it, 6).stripTrailingZeros().toPlainString() }
}
