/*
 * Turns the JSON error body of a failed purchase verification into a VerifyPurchaseError, or null
 * when no known error field matches. Gson fills ErrorResponse from the reader, and mapError checks
 * the fields in a fixed order, keeping the first match.
 */
package billing4

import billing.verify.VerifyPurchaseError
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Reader

class PurchaseErrorMapper {

    private val gson = Gson()

    fun mapError(purchase: Purchase, responseReader: Reader, throwable: Throwable): Throwable? {
        // Gson returns null for an empty body, which the safe calls below absorb; malformed JSON
        // throws from here.
        val errorResponse: ErrorResponse? = gson.fromJson(responseReader, ErrorResponse::class.java)

        val errorMessagePurchaseId = errorResponse?.errors?.purchaseId
        val errorMessageSubscription = errorResponse?.errors?.subscription
        val errorMessageGoogle = errorResponse?.errors?.google

        val error: Throwable? = when {
            // Matches are exact and case-sensitive. For example, purchase_id "exclusive" together
            // with any google value yields the exclusive error.
            errorMessagePurchaseId == "exclusive" -> VerifyPurchaseError.exclusivePurchaseError(purchase, throwable)
            errorMessagePurchaseId == "required" -> VerifyPurchaseError.missingPurchaseError(purchase, throwable)
            errorMessageSubscription == "invalid" -> VerifyPurchaseError.unknownPurchaseError(purchase, throwable)
            errorMessageGoogle != null -> VerifyPurchaseError.googleApiError(purchase, throwable)
            else -> null
        }

        return error
    }

    class ErrorResponse {

        @SerializedName("errors")
        var errors: ErrorDetails? = null

        class ErrorDetails {

            @SerializedName("purchase_id")
            var purchaseId: String? = null
            @SerializedName("subscription")
            var subscription: String? = null
            @SerializedName("google")
            var google: String? = null
        }
    }
}
