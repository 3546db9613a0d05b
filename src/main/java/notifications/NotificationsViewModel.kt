/*
 * Exposes the notification activities and the results of read-marking calls as LiveData for the
 * screen. Each call subscribes to a repository stream and observes it on the main thread, so
 * LiveData values can be set directly. Every subscription goes into one CompositeDisposable that
 * is cleared with the view model. Marking one activity read triggers a full reload, while marking
 * all read only sets markedAllRead.
 */
package notifications

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.pagelist.ListState
import core.either.Either
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import notifications2.NotificationActivityRepository
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.activities.model.NotificationActivity

class NotificationsViewModel(private val activitiesRepository: NotificationActivityRepository) : ViewModel() {

    private val disposables = CompositeDisposable()

    var activities = MutableLiveData<ListState<NotificationActivity>>()

    var markedAllRead = MutableLiveData<Boolean>()

    val error = MutableLiveData<Boolean>()

    fun loadActivities() {
        val loadWebSubscription = activitiesRepository.getNotificationActivities()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> onLoadActivitiesResult(this, result) }

        disposables.add(loadWebSubscription)    }

    fun markActivityRead(activityId: String) {
        val loadWebSubscription = activitiesRepository.markActivityAsRead(activityId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> onMarkActivityReadResult(this, result) }

        disposables.add(loadWebSubscription)
    }

    /**
     * Starts the centre's session as the user sees it: the new activities count as seen.
     */
    fun start() = markAllRead()

    fun markAllRead() {
        val loadWebSubscription = activitiesRepository.markAllAsRead()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result -> onMarkAllReadResult(this, result) }

        disposables.add(loadWebSubscription)
    }

    fun showError() {
        error.value = true
    }

    override fun onCleared() {
        // Clearing disposes every stored subscription, so no result handler runs after the view
        // model is gone.
        disposables.clear()
    }

    companion object {
        private fun onLoadActivitiesResult(viewModel: NotificationsViewModel, result: Either<BasicError, List<NotificationActivity>>) {
            // A failure logs the error's exception and sets error to true. A success replaces the
            // list with a Refreshing state holding the full result.
            result.fold({
                Log.e("ERROR", "exception: ${it.exception}")
                viewModel.error.value = true
            }, {
                viewModel.activities.value = ListState.Refreshing(it)
            })
        }

        private fun onMarkActivityReadResult(viewModel: NotificationsViewModel, result: Either<BasicError, String>) {
            // The result is not inspected, so on success or error the whole list is fetched again.
            viewModel.loadActivities()
        }

        private fun onMarkAllReadResult(viewModel: NotificationsViewModel, result: Either<BasicError, Boolean>) {
            // Set to true whatever the outcome, since the result is not read.
            viewModel.markedAllRead.value = true
        }
    }
}
