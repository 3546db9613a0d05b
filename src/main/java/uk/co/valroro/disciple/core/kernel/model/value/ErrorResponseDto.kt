/*
 * Carries the per-field error reasons of an API error body; errorMap returns null when the body
 * had none.
 */
package uk.co.valroro.disciple.core.kernel.model.value

/**
 * An error body from the API: the reason for each refused field, keyed by field name.
 */
data class ErrorResponseDto(
    val errors: Map<String, String>? = null
) {
    fun errorMap(): Map<String, String>? = errors
}
