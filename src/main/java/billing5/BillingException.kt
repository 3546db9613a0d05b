/*
 * Carries a billing failure category in code, with an optional message and cause that Java callers
 * may omit through JvmOverloads.
 */
package billing5

class BillingException @JvmOverloads constructor(val code: ErrorCode, override val message: String? = null, override val cause: Throwable? = null) : Exception(message, cause) {

    enum class ErrorCode {

        BILLING_UNAVAILABLE,

        DEVELOPER_ERROR,

        FATAL,

        FEATURE_NOT_SUPPORTED,

        ITEM_ALREADY_OWNED,

        ITEM_NOT_OWNED,

        ITEM_UNAVAILABLE,

        USER_CANCELED
    }
}
