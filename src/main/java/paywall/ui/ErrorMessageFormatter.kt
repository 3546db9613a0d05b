/*
 * Turns errors into user-facing text from string resources. Billing errors are mapped by their
 * error code, common network failures get their own messages, and anything else falls back to the
 * fatal billing message.
 */
package paywall.ui

import android.app.Application
import billing5.BillingException
import billing5.BillingException.ErrorCode
import paywall.R
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException

class ErrorMessageFormatter(
        private val application: Application
) {

    fun getBillingMessage(exception: BillingException): CharSequence = application.getString(when (exception.code) {
        ErrorCode.DEVELOPER_ERROR -> R.string.developerError
        ErrorCode.FATAL -> R.string.paywall_billing_error_fatal
        ErrorCode.ITEM_ALREADY_OWNED -> R.string.itemAlreadyOwned
        ErrorCode.ITEM_NOT_OWNED -> R.string.itemNotOwned
        ErrorCode.ITEM_UNAVAILABLE -> R.string.itemUnavailable
        ErrorCode.USER_CANCELED -> R.string.userCanceled
        ErrorCode.FEATURE_NOT_SUPPORTED, ErrorCode.BILLING_UNAVAILABLE -> R.string.billingUnavailable
    })

    fun getErrorMessage(throwable: Throwable): CharSequence {
        // SocketTimeoutException is itself an IOException, so its branch must stay above the
        // IOException branch. The else branch yields null so that the elvis below supplies the
        // fallback.
        return when (throwable) {
            is BillingException -> getBillingMessage(throwable)
            is SocketTimeoutException -> application.getString(R.string.timeout)
            is HttpException -> application.getString(R.string.httpError, throwable.code())
            is IOException -> application.getNoInternetText()
            else -> null
        } ?: application.getString(R.string.paywall_billing_error_fatal)
    }
}
