/*
 * Pairs a SKU details query's BillingResult with its possibly null list.
 */
package billing3

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?
)
