/*
 * Publishes a group header wall item built from the given group, which may be null, on viewState,
 * with one shared GroupWallListener as its navigator.
 */
package app.feed

import androidx.lifecycle.MutableLiveData
import app.feed2.FeedItem
import groupheader.GroupHeaderNavigator
import app.groupheader.GroupHeaderViewModel
import uk.co.valroro.disciple.core.kernel.model.entity.Group

internal class GroupWallViewModel {
    val viewState = MutableLiveData<FeedItem>()
    val wallListener: GroupHeaderNavigator = GroupWallListener()

    fun showGroupWall(group: Group?) {
        val glvm = GroupHeaderViewModel(
                listener = wallListener,
                group = group)
        val item = FeedItem.GroupHeaderWallItem(glvm)
        viewState.value = item
    }

    /**
     * Declares no members, so every GroupHeaderNavigator behaviour comes from the interface
     * itself.
     */
    internal class GroupWallListener : GroupHeaderNavigator
}
