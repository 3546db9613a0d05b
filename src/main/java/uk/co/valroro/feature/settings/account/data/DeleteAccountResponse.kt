/*
 * Holds a parsed account-deletion error body and reduces it to one DeleteErrorType.
 */
package uk.co.valroro.feature.settings.account.data

import account.DeleteErrorType
import com.google.gson.annotations.SerializedName

internal data class DeleteAccountResponse(
    @SerializedName("errors") private val errors: Errors? = null
) {

    val errorType: DeleteErrorType
        get() {
            // Only the first delete_content error counts; "missing" maps to MISSING and "foo" to
            // UNKNOWN. Absent errors, an empty list or a null string give NO_ERROR_BODY.
            val error = errors?.deleteContent.orEmpty().firstOrNull()?.error ?: return DeleteErrorType.NO_ERROR_BODY
            return when (error) {
                "missing" -> DeleteErrorType.MISSING
                "invalid_type" -> DeleteErrorType.INVALID_TYPE
                else -> DeleteErrorType.UNKNOWN
            }
        }

    data class Errors(
        @SerializedName("delete_content") val deleteContent: List<Error>? = null
    ) {
        data class Error(
            @SerializedName("error") val error: String? = null
        )
    }
}
