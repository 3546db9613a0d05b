/*
 * Publishes a request-membership item for the group header on viewState and turns the item's
 * refresh callback into a Unit emission on refreshSubject.
 */
package app.feed

import androidx.lifecycle.MutableLiveData
import app.feed2.FeedItem
import app.membership.RequestMembershipWidgetViewModel as GroupHeaderWallItemViewModel
import app.membership.GroupHeaderWallListener
import io.reactivex.subjects.PublishSubject

internal class GroupHeaderWallViewModel {
    val viewState = MutableLiveData<FeedItem>()
    val refreshSubject: PublishSubject<Unit> = PublishSubject.create()

    private val headerListener = object : GroupHeaderWallListener {
        override fun onHeaderRefresh(groupHeaderWallWidgetVM: GroupHeaderWallItemViewModel) {
            refreshSubject.onNext(Unit)
        }
    }

    /**
     * Each call builds a new item from status and replaces any previous one on viewState.
     */
    fun showHeader(status: Int) {
        val item = GroupHeaderWallItemViewModel(
                status = status,
                listener = headerListener)
        val wrappedItem = FeedItem.RequestMembershipWallItem(item)
        viewState.value = wrappedItem
    }
}
