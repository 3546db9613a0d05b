/*
 * Hosts the wall invite view as a recycler item and records one impression the first time a
 * visible event arrives. Attach and detach are forwarded to the view. Detach also ends the event
 * subscription, so bindVisibleEvent must be called again after reattaching.
 */
package app.feed2

import app.recycler.ItemViewHolder
import wall2.WidgetViewWrapper as WidgetViewHolder
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.disposables.Disposable as c_2
import invite2.InviteTracker
import invite3.WallInviteView

class InviteWallPresenter(
        private val widget: WallInviteView,
        private val inviteTracker: InviteTracker) : ItemViewHolder(WidgetViewHolder(widget)) {

    private var visibleSource: b_2<String>? = null
    private var visibleSubscription: c_2? = null
    private var inviteTracked: Boolean = false

    override fun onViewAttached() {
        super.onViewAttached()
        widget.onAttached()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        widget.onDetached()
        visibleSubscription?.dispose()
        visibleSubscription = null
    }

    fun bindVisibleEvent(visibleEvent: b_2<String>) {
        visibleSubscription?.dispose()
        visibleSource = visibleEvent
        visibleSubscription = visibleEvent.subscribe(onVisible(), logError())
    }

    /**
     * The flag lives on the presenter and is never reset, so one instance reports at most one
     * impression, even across rebinding and detaching.
     */
    fun trackInviteOnce() {
        if (!inviteTracked) {
            inviteTracker.trackFeedItemImpression()
            inviteTracked = true
        }
    }

    private fun onVisible(): (String) -> Unit {
        // Any id on the stream counts; the value is not compared with this item.
        return {
            trackInviteOnce()
        }
    }

    private fun logError(): (Throwable) -> Unit {
        return {
            it.printStackTrace()
        }
    }
}
