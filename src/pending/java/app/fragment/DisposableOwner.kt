/*
 * Keeps one Disposable and calls dispose3 on each MainScreenSelectedEvent once subscribeTo runs.
 */
package app.fragment

import android.annotation.SuppressLint
import events2.EventBus
import events2.MainScreenSelectedEvent
import reactive.Disposable

interface DisposableOwner {
    var disposable: Disposable?

    fun disposeAndClear() {
        disposable?.dispose()
        // Set to null after disposing, so a second call finds nothing to dispose.
        disposable = null
    }

    @SuppressLint("CheckResult")
    fun subscribeTo() {
        disposable = EventBus.eventsOfType(MainScreenSelectedEvent::class.java)
                .subscribe { dispose3() }
    }

    fun dispose3()
}
