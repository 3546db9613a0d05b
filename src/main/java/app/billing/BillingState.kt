/*
 * Models billing client events as one sealed hierarchy, so a when over BillingState can be
 * exhaustive: connection states carry the client, a purchase update carries its purchases, and the
 * error cases carry the failing BillingResult.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

sealed class BillingState {
    data class Disconnected(val billingClient: BillingClient) : BillingState()
    data class Connected(val billingClient: BillingClient) : BillingState()

    data class PurchasesUpdated(val purchases: List<Purchase>) : BillingState()
    data class PurchasesUpdateListenerError(val billingResult: BillingResult) : BillingState()

    data class SetupError(val billingResult: BillingResult) : BillingState()
}
