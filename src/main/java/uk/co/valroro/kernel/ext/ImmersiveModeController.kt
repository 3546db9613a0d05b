/*
 * Lifecycle observer that switches the window's light appearance on when its owner resumes and off
 * when it pauses, either at once or after the given delay. Each delayed switch replaces any that
 * is still pending, so only the latest lifecycle event takes effect.
 */
package uk.co.valroro.kernel.ext

import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.ui.setLightAppearance

import io.reactivex.Single as t_2

import io.reactivex.android.schedulers.AndroidSchedulers as a_2

import io.reactivex.disposables.CompositeDisposable as b_2

import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class ImmersiveModeController constructor(private val delay: Long,
                                          private val timeUnit: TimeUnit,
                                          private val windowInsetsControllerCompat: WindowInsetsControllerCompat) : LifecycleEventObserver {
    private val disposables = b_2()

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event === Lifecycle.Event.ON_RESUME) {
            this.scheduleAction { windowInsetsControllerCompat.setLightAppearance(true) }
        }
        if (event === Lifecycle.Event.ON_PAUSE) {
            this.scheduleAction { windowInsetsControllerCompat.setLightAppearance(false) }
        }

    }

    private fun scheduleAction(function: () -> Unit) {
        // A delay under one millisecond, e.g. 500 microseconds, rounds to 0 and runs the action
        // synchronously.
        if (timeUnit.toMillis(delay) != 0L) {
            // Dropping the pending timer means a pause that arrives inside the delay cancels the
            // resume's switch.
            disposables.clear()
            // Single.timer fires off the main thread by default, so the result is moved to the
            // main thread before the window is touched.
            val observable = t_2.timer(delay, timeUnit)
                    .observeOn(a_2.mainThread())

            // subscribe with the default error handler and keep the subscription in the composite
            observable.subscribeBy(onSuccess = { function() }).addTo(disposables)
        } else {
            function()
        }
    }


}
