/*
 * Describes why a purchase verification failed, as an exception carrying a reason that holds the
 * affected Purchase, a fixed message and the underlying cause. Each Factory method pairs one
 * reason subtype with its message text. Callers pick a failure kind and pass the purchase plus the
 * throwable that triggered it. Because the reason is sealed, a when over it can cover every kind
 * without an else branch.
 */
package billing.verify

import com.android.billingclient.api.Purchase

/**
 * As a data class over Exception, equals and hashCode compare reason, message and cause. The
 * overridden message and cause are also passed up to Exception, so stack traces show them.
 */
data class VerifyPurchaseError(
        val reason: VerifyReason,
        override val message: String?,
        override val cause: Throwable?
) : Exception(message, cause) {

    /**
     * Sealed, so these four subtypes are the only reasons; each is a data class, so reasons of the
     * same kind with equal purchases compare equal.
     */
    sealed class VerifyReason(open val purchase: Purchase) {

        data class MissingPurchaseId(override val purchase: Purchase) : VerifyReason(purchase)
        data class ExclusivePurchaseId(override val purchase: Purchase) : VerifyReason(purchase)
        data class UnknownPurchaseId(override val purchase: Purchase) : VerifyReason(purchase)
        data class GoogleApiError(override val purchase: Purchase) : VerifyReason(purchase)
    }

    companion object Factory {

        fun exclusivePurchaseError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            return VerifyPurchaseError(
                    VerifyReason.ExclusivePurchaseId(purchase),
                    "Backend received both 'subscription_id' and 'product_id' keys.\n" +
                            "We need to pass one or another, but not both at the same time.",
                    throwable
            )
        }

        fun missingPurchaseError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            return VerifyPurchaseError(
                    VerifyReason.MissingPurchaseId(purchase),
                    "Backend received no 'subscription_id' and no 'product_id'.\n" +
                            "We need to pass one or another, but not both at the same time.",
                    throwable
            )
        }

        fun unknownPurchaseError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            return VerifyPurchaseError(
                    VerifyReason.UnknownPurchaseId(purchase),
                    "Backend received either UnknownProductError or UnknownSubscriptionError.\n" +
                            "It might indicate improper configuration on the Play Market side.",
                    throwable
            )
        }

        fun googleApiError(purchase: Purchase, throwable: Throwable): VerifyPurchaseError {
            return VerifyPurchaseError(
                    VerifyPurchaseError.VerifyReason.GoogleApiError(purchase),
                    "Backend received either Google::Apis::Error.\n" +
                            "Please, consult backend with information from the payload headers.\n",
                    throwable
            )
        }

    }
}
