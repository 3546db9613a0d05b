/*
 * A closed outcome type, so a when over Success and Error needs no else branch.
 */
package account

/**
 * The outcome of deleting the account: done, or refused by the backend for the reason it gave.
 */
sealed class DeleteResult {
    object Success : DeleteResult()

    data class Error(val errorType: DeleteErrorType) : DeleteResult()
}
