/*
 * Loads the user's group list and, for a onefeed group, shows it as a horizontal group row on
 * viewState. Taps on the row are routed out through PublishSubjects or the feed controller, and a
 * tapped group's counts are marked read. The repository's pager stream feeds onGroupsLoaded on the
 * main thread. The pager subscription and reload work are added to the public disposables.
 */
package app.feed

import app.account2.NotificationHub
import androidx.lifecycle.MutableLiveData
import app.feed2.FeedItem
import app.groupwidget.HorizontalGroupWidgetVM as GroupListItem
import app.groups.GroupRepository
import app.horizontalgroup.HorizontalGroupListener
import app.horizontalgroup.HorizontalGroupViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.logging2.reportException
import app.pagelist.ListState
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.LayoutType
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import app.wall.WallFeedController

class GroupListViewModel(
        private val groupsRepository: GroupRepository,
        private val group: Group?,
        private val feedController: WallFeedController,
        private val accountNotificationsRepository: NotificationHub
) {
    /**
     * Latest loaded entries, replaced on every pager emission whatever the group type.
     */
    private var groupEntries: List<GroupListEntry> = emptyList()
    val disposables = CompositeDisposable()
    val viewState: MutableLiveData<FeedItem> = MutableLiveData()
    val groupSelectedSubject: PublishSubject<String> = PublishSubject.create()
    val searchSubject: PublishSubject<String> = PublishSubject.create()

    init {
        // The pager is read on the io scheduler and delivered on the main thread, where setting
        // viewState.value is allowed.
        disposables.add(groupsRepository.getGroupListPager()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onGroupsLoaded(it) }, { logError(it) })
        )

        // reloadGroups returns a Disposable, so it is added directly and is cancelled together
        // with the pager subscription. This reload runs for any group, unlike the public
        // reloadGroups.
        disposables.add(groupsRepository.reloadGroups())
    }

    private val entryListener = object : HorizontalGroupListener {
        override fun onGroupItemClicked(list: HorizontalGroupViewModel, item: GroupListItem) {
            // A null entry is ignored.
            val groupEntry = item.entryLiveData.value as GroupListEntry?
            groupEntry?.let { handleEntry(it) }
        }
    }

    private fun onGroupsLoaded(groupList: ListState<GroupListEntry>) {
        this.groupEntries = groupList.items
        if (group?.isOnefeed == true) {
            val item = FeedItem.HorizontalGroupListItem(HorizontalGroupViewModel(groupEntries, entryListener))
            viewState.value = item
        }
    }

    /**
     * A GroupItem with a null key does nothing. Immersive groups are emitted on
     * groupSelectedSubject and every other layout on the feed controller's errorStream; both paths
     * then mark the group's counts read. A GroupFooter emits the fixed string "OPEN SEARCH" on
     * searchSubject, and other entry types are ignored.
     */
    private fun handleEntry(entry: GroupListEntry) {
        if (entry is GroupListEntry.GroupItem) {
            val key = entry.group.key
            key?.let {
                if (entry.group.layout == LayoutType.IMMERSIVE) {
                    groupSelectedSubject.onNext(key)
                } else {
                    feedController.errorStream.onNext(key)
                }
                accountNotificationsRepository.markCountsRead(entry.group.key.orEmpty())
            }
        } else if (entry is GroupListEntry.GroupFooter) {
            searchSubject.onNext("OPEN SEARCH")
        }
    }

    /**
     * Only onefeed groups reload; for any other group the call does nothing.
     */
    fun reloadGroups() {
        if (group?.isOnefeed == true) {
            disposables.add(groupsRepository.reloadGroups())
        }
    }

    private fun logError(error: Throwable) = reportException(GroupListViewModel::class, error, "groupsRepository.groupsListSubject()")
}
