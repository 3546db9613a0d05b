/*
 * Logs the device out with the server on an IO thread, then runs the injected clearing step. On
 * the main thread it then finishes navigation for the calling activity and posts a one-shot event.
 * A failed server logout is turned into completion so clearing still runs. An error from the
 * device id or the clearing step goes to the error branch, which does the same navigation and
 * event and also logs the error. logOut registers the event observer before starting, and each
 * start disposes the previous chain.
 */
package app.di

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import account.AccountRepository
import app.events2.SingleUseEvent
import app.events2.observeEvent
import app.media.NavigationHandler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers as Schedulers2
import core.either.unwrapOrThrow
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

class AppDataClearer(
    private val clearAppData: LogoutUseCase,
    private val accountRepository: AccountRepository,
    private val installation: DeviceIdProvider
) {
    private var navigationFactory: (FragmentActivity) -> NavigationHandler = { NavigationHandler.create(it) }

    private val logOutEvents = MutableLiveData<SingleUseEvent<Unit>>()
    private var disposable: Disposable = Disposables.disposed()

    fun startClearing(activity: FragmentActivity) {
        // The activity is held weakly so the pending chain does not keep it alive after it is gone;
        // its handler is made at completion (a new handler held only weakly could be collected first).
        val activityReference = WeakReference(activity)
        // Cancelling the earlier run first means only the latest chain navigates and posts the
        // event; its doOnDispose also drops that run's activity reference.
        disposable.dispose()

        Single
            .fromCallable { installation.getDeviceId() }
            .doAfterSuccess { }
            .flatMapCompletable {
                // Errors from the logout call, including one thrown by unwrapOrThrow on a failed
                // result, end in onErrorComplete, so the andThen clearing step runs either way.
                accountRepository.logout(it)
                    .subscribeOn(Schedulers2.io())
                    .map { it.unwrapOrThrow() }
                    .doOnSubscribe { }
                    .doOnNext { }
                    .doOnError { }
                    .ignoreElements()
                    .onErrorComplete()
            }
            .andThen(
                clearAppData()
                    .doOnComplete { }

            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { activityReference.clear() }
            .subscribeBy(
                {
                    // If the activity was collected or the reference cleared, get() is null and
                    // navigation is skipped, but the event below is still posted.
                    activityReference.get()?.let(navigationFactory)?.complete()
                    logOutEvents.postValue(SingleUseEvent(Unit))
                    // Clearing after use stops later calls from reaching an activity this finished
                    // run no longer needs.
                    activityReference.clear()
                    Log.e("Session:AppDataClearer", "Failed to log out", it)
                },
                {
                    activityReference.get()?.let(navigationFactory)?.complete()
                    logOutEvents.postValue(SingleUseEvent(Unit))
                    activityReference.clear()
                }
            ).also {
                // Kept so the next startClearing call can dispose this run.
                disposable = it
            }
    }

    fun logOut(activity: FragmentActivity, onLogOut: () -> Unit) {
        // The observer is registered before clearing starts so the completion event cannot be
        // posted before anyone listens; it is bound to the activity's lifecycle.
        logOutEvents.observeEvent(activity) { onLogOut() }
        startClearing(activity)
    }

    companion object
}
