/*
 * Lists the reasons a deletion refusal can carry. Callers see them through DeleteResult.Error.
 */
package account

/**
 * Why the backend refused to delete the account (its "delete_content" error), or NO_ERROR_BODY when
 * the refusal said nothing.
 */
enum class DeleteErrorType {
    MISSING,
    INVALID_TYPE,
    UNKNOWN,
    NO_ERROR_BODY
}
