/*
 * Stand-in for work-rxjava2's RxWorker (androidx.work:work-rxjava2, which is not served here):
 * a ListenableWorker whose work is the Single returned by createWork(), subscribed when WorkManager
 * starts the worker and disposed when the work is stopped.
 */
package androidx.work

import android.content.Context
import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class RxWorker(appContext: Context, workerParams: WorkerParameters) :
    ListenableWorker(appContext, workerParams) {

    private var running: Disposable? = null

    abstract fun createWork(): Single<Result>

    override fun startWork(): ListenableFuture<Result> {
        val future = SettableFuture.create<Result>()
        // Unlike work-rxjava2's RxWorker, this stub has no overridable getBackgroundScheduler():
        // createWork() always subscribes on backgroundExecutor.
        running = createWork()
            .subscribeOn(Schedulers.from(backgroundExecutor))
            .subscribe({ future.set(it) }, { future.setException(it) })
        return future
    }

    override fun onStopped() {
        running?.dispose()
    }
}
