/*
 * Turns three billing error codes into an empty Paywall, so loading a paywall yields empty content
 * instead of an error. safeInvoke applies this to a PaywallSource result.
 */
package billing5

import io.reactivex.Single as t_2
import io.reactivex.SingleSource as x_2

fun mapBillingError(throwable: Throwable): x_2<Paywall> {
    if (throwable is BillingException) {
        when (throwable.code) {
            BillingException.ErrorCode.BILLING_UNAVAILABLE,
            BillingException.ErrorCode.DEVELOPER_ERROR,
            BillingException.ErrorCode.FEATURE_NOT_SUPPORTED -> return t_2.just(Paywall())
            else -> {}
        }
    }

    // Any other code, such as USER_CANCELED or ITEM_ALREADY_OWNED, and any non-billing error still
    // propagates.
    return t_2.error(throwable)
}

fun PaywallSource.safeInvoke(): t_2<Paywall> {
    return this.invoke().onErrorResumeNext { t: Throwable -> mapBillingError(t) }
}
