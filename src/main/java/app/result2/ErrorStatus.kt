/*
 * The four error categories that DeleteResult.Error can carry.
 */
package app.result2

enum class ErrorStatus {
    INVALID_TYPE,
    MISSING,
    NO_ERROR_BODY,
    UNKNOWN
}
