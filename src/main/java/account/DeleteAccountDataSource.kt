/*
 * Defines account deletion as a single call that emits success or the backend's refusal reason as
 * a Single.
 */
package account

import io.reactivex.Single

/**
 * Deletes the signed-in account; deleteContent also deletes what the account posted.
 */
interface DeleteAccountDataSource {
    operator fun invoke(deleteContent: Boolean): Single<DeleteResult>
}
