package app.billing

import com.android.billingclient.api.BillingClient
import app.billing.BillingResult

/**
 * True only for the three service-level failures, where trying the same request again can succeed.
 */
internal val BillingResult.isRetryable: Boolean
    get() = when (responseCode) {
        BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
        BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
        BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
        -> true

        else -> false
    }

internal val BillingResult.isOk: Boolean
    get() = responseCode == BillingClient.BillingResponseCode.OK
