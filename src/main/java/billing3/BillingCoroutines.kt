/*
 * Wraps three Play Billing callback calls as suspend functions. Each one creates a
 * CompletableDeferred, starts the asynchronous call, completes the deferred from the callback, and
 * suspends in await until then. Consume and SKU queries return the BillingResult bundled with the
 * callback's token or list.
 */
package billing3

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CompletableDeferred

suspend fun BillingClient.awaitAcknowledgePurchase(
    params: AcknowledgePurchaseParams
): BillingResult {
    val deferred = CompletableDeferred<BillingResult>()
    this.acknowledgePurchase(params) { billingResult: BillingResult ->
        deferred.complete(billingResult)
    }
    // If the callback never fires, the caller stays suspended here until its coroutine is
    // cancelled.
    return deferred.await()
}

suspend fun BillingClient.awaitConsume(params: ConsumeParams): ConsumeResult {
    val deferred = CompletableDeferred<ConsumeResult>()
    // The token is nullable and is passed through unchanged.
    this.consumeAsync(params) { billingResult: BillingResult, purchaseToken: String? ->
        deferred.complete(ConsumeResult(billingResult, purchaseToken))
    }
    return deferred.await()
}

suspend fun BillingClient.awaitSkuDetails(params: SkuDetailsParams): SkuDetailsResult {
    val deferred = CompletableDeferred<SkuDetailsResult>()
    // A null SKU list is kept as null rather than being replaced with an empty list.
    this.querySkuDetailsAsync(params) { billingResult: BillingResult, skuDetailsList: List<SkuDetails>? ->
        deferred.complete(SkuDetailsResult(billingResult, skuDetailsList))
    }
    return deferred.await()
}
