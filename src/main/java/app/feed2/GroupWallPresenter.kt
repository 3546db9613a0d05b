/*
 * Hosts one wall post widget as a recycler item. A caller supplies a shared stream of post ids
 * through bindVisibleEvent. When an id matches the post currently bound, the widget scrolls its
 * image list back to the start, but only if imageListVm.commentCount is above 1.
 */
package app.feed2

import app.recycler.ItemViewHolder
import wall2.WidgetViewWrapper as WidgetViewHolder
import app.wall.WallPostViewModel
import app.wall.WallPostWidget
import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.disposables.Disposable as c_2

class GroupWallPresenter(private val widget: WallPostWidget) : ItemViewHolder(WidgetViewHolder(widget)) {

    private var visibleSource: b_2<String>? = null
    private var visibleSubscription: c_2? = null

    override fun onViewAttached() {
        super.onViewAttached()
        // Images are resumed on attach and paused on detach; both calls go to the widget
        // unchanged.
        widget.resumeImages()
    }

    override fun onViewDetached() {
        super.onViewDetached()
        widget.pauseImages()
        // Detaching ends the subscription, so visible events reach this item again only after a
        // new bindVisibleEvent call.
        visibleSubscription?.dispose()
        visibleSubscription = null
    }

    fun bindVisibleEvent(visibleEvent: b_2<String>) {
        // The earlier subscription is disposed first, so rebinding never leaves two listeners on
        // one presenter.
        visibleSubscription?.dispose()
        visibleSource = visibleEvent
        visibleSubscription = visibleEvent.subscribe(refreshIfVisible(), logError())
    }

    private fun refreshIfVisible(): (String) -> Unit {
        // The view model is read on each event, so the check follows whatever post the holder
        // shows at that moment. A null view model never matches.
        return { id ->
            val viewModel: WallPostViewModel? = wrapper.binding.vm as WallPostViewModel?
            if (viewModel?.id == id) {
                if ((viewModel!!.imageListVm.commentCount > 1)) widget.scrollImageListToStart()
            }
        }
    }

    private fun logError(): (Throwable) -> Unit {
        return {
            it.printStackTrace()
        }
    }
}
