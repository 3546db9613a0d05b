/*
 * Result type with two cases: the Idle singleton, or an Error carrying an ErrorStatus.
 */
package app.result2

sealed interface DeleteResult {
    object Idle : DeleteResult
    data class Error(val status: ErrorStatus) : DeleteResult
}
