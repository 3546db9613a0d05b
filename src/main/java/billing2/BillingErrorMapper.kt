/*
 * Turns a Play Billing result into a BillingException with one fixed ErrorCode, keeping the raw
 * response code and debug message in the exception text. Callers can also build a FATAL exception
 * from their own message.
 */
package billing2

import billing5.BillingException
import billing5.BillingException.ErrorCode
import com.android.billingclient.api.BillingResult

class BillingErrorMapper {
    fun mapBillingResult(billingResult: BillingResult): BillingException {
        // Only the seven listed codes get their own ErrorCode; every other value falls to FATAL,
        // including 0, so responseCode 6 gives ErrorCode.FATAL with "responseCode=6" in the
        // message.
        val errorCode = when (billingResult.responseCode) {
            -2 -> ErrorCode.FEATURE_NOT_SUPPORTED
            1 -> ErrorCode.USER_CANCELED
            3 -> ErrorCode.BILLING_UNAVAILABLE
            4 -> ErrorCode.ITEM_UNAVAILABLE
            5 -> ErrorCode.DEVELOPER_ERROR
            7 -> ErrorCode.ITEM_ALREADY_OWNED
            8 -> ErrorCode.ITEM_NOT_OWNED
            else -> ErrorCode.FATAL
        }
        val billingResponse = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        return BillingException(errorCode, "Received billing error with code=$errorCode, responseCode=$billingResponse, debugMessage=$debugMessage")
    }

    fun createFatalError(message: String): BillingException = BillingException(ErrorCode.FATAL, message)
}
