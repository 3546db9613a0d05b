package billing5

import be.t_2
import be.x_2

/**
 * These three codes mean billing cannot be used here, so they resolve to an empty Paywall instead
 * of an error; every other throwable passes through unchanged.
 */
fun mapBillingError(throwable: Throwable): x_2<Paywall> {
    if (throwable is BillingException) {
        when (throwable.code) {
            BillingException.ErrorCode.BILLING_UNAVAILABLE,
            BillingException.ErrorCode.DEVELOPER_ERROR,
            BillingException.ErrorCode.FEATURE_NOT_SUPPORTED -> return t_2.r(Paywall())
            else -> {}
        }
    }

    return t_2.j(throwable)
}

/**
 * Same as invoke, but billing-unavailable kinds of failure become an empty Paywall.
 */
fun PaywallSource.safeInvoke(): t_2<Paywall> {
    return this.invoke().u { t -> mapBillingError(t) }
}
