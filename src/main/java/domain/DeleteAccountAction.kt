/*
 * Wraps the account-deletion data source as an invokable use case whose result is delivered on the
 * Android main thread.
 */
package domain

import account.DeleteAccountDataSource
import account.DeleteResult
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Deletes the signed-in account through the data source and delivers the result on the main
 * thread, where the screen's view model publishes it.
 */
class DeleteAccountAction(private val deleteAccount: DeleteAccountDataSource) {
    /**
     * Only the observing thread changes; the work runs on whatever scheduler the data source
     * chose.
     */
    operator fun invoke(deleteContent: Boolean): Single<DeleteResult> =
        deleteAccount(deleteContent).observeOn(AndroidSchedulers.mainThread())
}
