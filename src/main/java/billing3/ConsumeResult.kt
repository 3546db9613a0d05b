/*
 * Pairs a consume call's BillingResult with the token its callback reported.
 */
package billing3

import com.android.billingclient.api.BillingResult

data class ConsumeResult(
    val billingResult: BillingResult,
    val purchaseToken: String?
)
