/*
 * Classifies Play Billing results: isRetryable flags transient service failures, and isOk flags
 * success.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

internal fun BillingResult.isRetryable(): Boolean =
    when (responseCode) {
        // Only these three service codes return true; every other code, OK included, returns
        // false.
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
        -> true

        else -> false
    }

internal fun BillingResult.isOk(): Boolean =
    responseCode == BillingClient.BillingResponseCode.OK
