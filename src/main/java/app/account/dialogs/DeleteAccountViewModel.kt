/*
 * Loads the delete-account page by mapping paywall data through the page factory and publishes
 * each outcome as a Result in pageState, logging failures. Deletion runs the delete action with
 * the chosen content option and publishes its outcome as a single-use event. Every subscription
 * joins one CompositeDisposable, which is disposed when the view model is cleared.
 */
package app.account.dialogs

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.events2.SingleUseEvent
import app.events2.setEvent
import billing5.PaywallSource
import domain.DeleteAccountAction
import account.DeleteResult
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import javax.inject.Provider
import uk.co.valroro.feature.settings.account.ui.DeleteAccountPageFactory

internal class DeleteAccountViewModel(
    private val deleteAccountPageFactory: DeleteAccountPageFactory,
    private val getPaywall: PaywallSource,
    private val deleteAccountAction: DeleteAccountAction
) : ViewModel() {
    private val disposables = CompositeDisposable()
    private val pageState = MutableLiveData<Result<DeleteAccountPage>>()
    val pageStateLive: LiveData<Result<DeleteAccountPage>> = pageState
    private val deleteResult = MutableLiveData<SingleUseEvent<Result<DeleteResult>>>()
    val deleteResultLive: LiveData<SingleUseEvent<Result<DeleteResult>>> = deleteResult

    /**
     * Each call starts a separate subscription; results from overlapping calls are published in
     * the order they finish.
     */
    fun deleteAccount(deleteAll: Boolean) {
        deleteAccountAction(deleteAll)
            .subscribeBy(
                onError = { e ->
                    Log.e(TAG, "Failed to delete account", e)
                    deleteResult.setEvent(Result.failure(e))
                },
                onSuccess = { result ->
                    deleteResult.setEvent(Result.success(result))
                }
            )
            .addTo(disposables)
    }

    fun loadPaywall() {
        // An exception thrown by createPage inside map reaches onError and becomes a failure
        // result. Assigning value needs the main thread and no scheduler is set here, so the
        // source must emit there.
        getPaywall()
            .map { paywall -> deleteAccountPageFactory.createPage(paywall) }
            .subscribeBy(
                onError = { error ->
                    Log.e(TAG, "Failed to load paywall data", error)
                    pageState.value = Result.failure(error)
                },
                onSuccess = { page ->
                    pageState.value = Result.success(page)
                }
            )
            .addTo(disposables)
    }

    override fun onCleared() {
        disposables.dispose()
    }

    companion object {
        private const val TAG = "DeleteAccountViewModel"

        /**
         * Returns the provider's instance for any requested class through an unchecked cast; a
         * class other than DeleteAccountViewModel would fail only where the result is used.
         */
        fun factory(viewModelProvider: Provider<DeleteAccountViewModel>): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return viewModelProvider.get() as T
                }
            }
    }
}
