/*
 * Starts a live stream from a fragment: it checks connectivity, asks a view model whether
 * streaming is available, then opens a broadcast activity and hands its result to callbacks. The
 * outer class is a lifecycle observer: it registers the activity-result launcher on ON_CREATE and
 * subscribes to the view model's state on ON_START. A call to start stores the callbacks, shows a
 * progress dialog and asks the view model to check availability. The view model posts a single-use
 * UiState, which either opens an error dialog with a retry button or launches the activity with
 * the group key.
 */
package uk.co.valroro.domain.livechat

import app.dialog.showFragmentDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import redirect.Connectivity
import app.dialogs.ProgressDialogFragment
import app.events2.SingleUseEvent
import app.events2.observeEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CancellationException
import app.livestream2.LiveStreamManager
import app.player.SnackbarHelper
import uk.co.valroro.odins.R

class LiveStreamNavigation(
    private val fragment: Fragment,
    private val viewModel: LiveStreamViewModel,
    private val network: Connectivity,
) : LifecycleEventObserver {
    private var progressDialog: ProgressDialogFragment? = null
    private var launcher: ActivityResultLauncher<String?>? = null
    /**
     * These callbacks are overwritten by every start call, so an activity result goes to whichever
     * pair was stored last.
     */
    private var onSuccess: ((String?, String?) -> Unit)? = null
    private var onFailure: (() -> Unit)? = null

    interface LiveStreamDependencies {
        fun viewModel(): javax.inject.Provider<LiveStreamViewModel>
        fun network(): Connectivity
    }

    /**
     * Opens the broadcast activity by class name with the nullable group key as an extra, and
     * turns its result into a pair of livestream id and group key.
     */
    class LiveStreamResultContract : ActivityResultContract<String?, Result<Pair<String?, String?>>>() {

        override fun createIntent(
            context: Context,
            input: String?,
        ): Intent = Intent().setClassName(context, "uk.co.valroro.domain.livechat.ArtistBroadcastActivity2").putExtra("group_key_param", input)

        override fun parseResult(
            resultCode: Int,
            intent: Intent?,
        ): Result<Pair<String?, String?>> = if (resultCode == Activity.RESULT_OK) {
            // Both values can be null even on RESULT_OK, for example when no intent comes back.
            Result.success(Pair(intent?.getStringExtra("livestream_id"), intent?.getStringExtra("group_key_param")))
        } else {
            // Any other code, RESULT_CANCELED included, becomes a failure; onFailure gets no
            // details of the exception.
            Result.failure(CancellationException())
        }
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        if (event == Lifecycle.Event.ON_CREATE) {
            // Fragment result launchers must be registered before the fragment is started, which
            // is why this happens on ON_CREATE; until then launcher is null and a Started state
            // launches nothing.
            launcher = fragment.registerForActivityResult(LiveStreamResultContract()) { result ->
                result.fold(
                    onSuccess = { onSuccess?.invoke(it.first, it.second) },
                    onFailure = { onFailure?.invoke() },
                )
            }
        }
        if (event == Lifecycle.Event.ON_START) {
            // This uses viewLifecycleOwner, so it needs the fragment's view to exist by ON_START.
            observeState()
        }
    }

    fun start(
        groupKey: String? = null,
        onSuccess: ((String?, String?) -> Unit)? = null,
        onFailure: (() -> Unit)? = null,
    ) {
        this.onSuccess = onSuccess
        this.onFailure = onFailure
        val context = fragment.requireActivity()
        // When offline, only a red snackbar is shown and neither callback is called.
        if (network.isOnline()) {
            startLiveStream(groupKey)
        } else {
            SnackbarHelper(context).showRedMessage(context.getString(R.string.no_internet_live_streaming))
        }
    }

    private fun showError(
        message: String?,
        groupKey: String?,
    ) {
        val activity = fragment.requireActivity()
        fragment.showFragmentDialog {
            setTitle(activity.getString(R.string.livestream_live_streaming_title))
            this.message = message ?: activity.getString(R.string.something_wrong)
            setPositiveText(activity.getString(R.string.retry))
            setNegativeText(activity.getString(R.string.cancel_button))
            setPositiveListener {
                // Retry reuses the same group key and skips the network check that start performs.
                startLiveStream(groupKey)
            }
        }.show()
    }

    private fun startLiveStream(groupKey: String?) {
        // The dialog is kept so that observeState can dismiss it when the next state arrives.
        progressDialog = ProgressDialogFragment.newInstance(false).also {
            it.show(fragment.parentFragmentManager, "progress")
        }
        viewModel.startStream(groupKey)
    }

    private fun observeState() {
        // Every state dismisses the progress dialog first, so the error and success paths both
        // close it.
        viewModel.state.observeEvent(fragment.viewLifecycleOwner) { state ->
            progressDialog?.dismiss()
            when (state) {
                is LiveStreamViewModel.UiState.Error -> showError(state.message, state.groupKey)
                is LiveStreamViewModel.UiState.Failure -> showError(null, state.groupKey)
                is LiveStreamViewModel.UiState.Started -> launcher?.launch(state.groupKey)
            }
        }
    }

    class LiveStreamViewModel(
        private val liveStreamRepository: LiveStreamManager,
    ) : ViewModel() {
        /**
         * postValue is used because the availability check delivers its results on an io thread.
         */
        private val mutableState = MutableLiveData<SingleUseEvent<UiState>>()
        val state: LiveData<SingleUseEvent<UiState>> = mutableState

        private val disposables = CompositeDisposable()

        sealed class UiState {
            data class Started(val groupKey: String? = null) : UiState()
            data class Error(val message: String, val groupKey: String?) : UiState()
            data class Failure(val throwable: Throwable, val groupKey: String?) : UiState()
        }

        fun startStream(groupKey: String?) {
            // Each onNext posts one state. The first fold branch reports the result's errorMessage
            // and the second one means streaming may start. The group key is carried through so a
            // retry or launch can reuse it.
            liveStreamRepository.checkLiveStreamAvailability()
                .subscribeOn(Schedulers.io())
                .subscribeBy(
                    onNext = { result ->
                        result.fold(
                            { mutableState.postValue(SingleUseEvent(UiState.Error(it.errorMessage, groupKey))) },
                            { mutableState.postValue(SingleUseEvent(UiState.Started(groupKey))) },
                        )
                    },
                    onError = {
                        Log.e("LiveStreamNavigation", "Failed to start live stream", it)
                        mutableState.postValue(SingleUseEvent(UiState.Failure(it, groupKey)))
                    },
                )
                .addTo(disposables)
        }

        override fun onCleared() {
            // Disposing cancels an availability check still in flight, so no state is posted after
            // the view model is cleared.
            disposables.dispose()
        }
    }
}
