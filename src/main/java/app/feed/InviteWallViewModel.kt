/*
 * Shows an invite wall item on viewState for onefeed groups when invites are enabled, and emits
 * true on dismissSubject when the user invites.
 */
package app.feed

import androidx.lifecycle.MutableLiveData
import app.feed2.FeedItem
import invite3.WallInviteListener
import invite3.WallInviteViewModel
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.model.entity.Group

class InviteWallViewModel(
        private val enabled: Boolean) {
    val viewState = MutableLiveData<FeedItem>()
    val dismissSubject: PublishSubject<Boolean> = PublishSubject.create()

    private val inviteListener = object : WallInviteListener {
        override fun onInvite(inviteWallWidgetVM: WallInviteViewModel) {
            dismissSubject.onNext(true)
        }
    }

    fun showInviteWall(group: Group?) {
        // Otherwise viewState is left unchanged, so an earlier wall is not removed.
        if (enabled && group?.isOnefeed == true) {
            viewState.value = FeedItem.InviteWallItem(
                    WallInviteViewModel(
                            listener = inviteListener))
        }
    }
}
