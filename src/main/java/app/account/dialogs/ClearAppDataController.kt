package app.account.dialogs

import androidx.fragment.app.FragmentActivity
import app.di.LogoutUseCase
import app.media.NavigationHandler
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

class ClearAppDataController(private val clearAppData: LogoutUseCase) : LogOutAction {

    private var cleanDatabaseDisposable: Disposable = Disposables.disposed()

    override fun logOut(activity: FragmentActivity) {
        // The activity is held weakly so the pending cleanup never keeps a finished activity
        // alive; if it is gone, no restart happens. Its handler is made at completion, as a new
        // handler held only weakly could be collected before.
        val activityWeakReference = WeakReference(activity)

        // Disposes any earlier cleanup first, so repeated logouts leave at most one subscription
        // live.
        cleanDatabaseDisposable.dispose()
        cleanDatabaseDisposable = clearAppData.invoke()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                activityWeakReference.clear()
            }.subscribeBy(
                { _ ->
                    activityWeakReference.get()?.let { NavigationHandler.from(it) }?.restartToStartup()
                    activityWeakReference.clear()
                },
                {
                    // An error still restarts to startup, so a failed cleanup never leaves the
                    // user on a logged-in screen.
                    activityWeakReference.get()?.let { NavigationHandler.from(it) }?.restartToStartup()
                    activityWeakReference.clear()
                })
    }
}
