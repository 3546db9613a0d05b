/*
 * Loads the newest members of one group and, for one-feed groups with the app feature enabled, of
 * the whole app, and exposes each list as a members card through LiveData. updateGroup starts
 * repository calls on an io thread and handles their results on the main thread. A non-empty list
 * fills one of two MembersWidgetViewModel instances and posts a card that wraps it, while a Left
 * result or an error posts null. Both widgets share one listener that tracks clicks and forwards
 * item taps to events, and clear disposes pending subscriptions.
 */
package app.feed

import androidx.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import app.logging2.reportException
import avatar.AvatarWidgetViewModel
import app.feed2.FeedItem
import core.either.Either
import app.groups.FriendsWithTotalCount
import app.groups.GroupRepository
import invite2.PostTracker
import members2.MembersListItem as MemberListItem
import members2.MembersWidgetListener
import members2.MembersWidgetViewModel
import members2.toMemberItems
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.domain.members.list.MembersFragment
import app.wall.WallFeedController

class GroupNewMembersViewModel(
    private val groupKey: String,
    private val groupsRepository: GroupRepository,
    private val appRepository: AppRepository,
    private val feedController: WallFeedController,
    private val postTracker: PostTracker,
    group: Group?
) {
    /**
     * Kept mutable so the listener's click tracking reads whichever group updateGroup stored last.
     */
    private var group = group

    private val disposables = CompositeDisposable()

    /**
     * Receives null after a Left result or an error; an empty list posts nothing and leaves any
     * earlier card in place.
     */
    val groupMembersState = MutableLiveData<FeedItem>()
    val appMembersState = MutableLiveData<FeedItem>()

    /**
     * Emits tapped member items; a PublishSubject delivers only to subscribers present at the time
     * of the tap.
     */
    val events: PublishSubject<MemberListItem> = PublishSubject.create()

    /**
     * Shared by both widgets, so clicks on the group card and the app card are tracked and
     * forwarded the same way.
     */
    private val membersListener = object : MembersWidgetListener {
        override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
            // One-feed groups are tracked as the activity feed
            val section =
                if (this@GroupNewMembersViewModel.group?.isOnefeed ?: false) PostTracker.Section.ACTIVITY_FEED else PostTracker.Section.GROUP

            postTracker.trackAvatarClick(section, PostTracker.Origin.FEED)
            feedController.attachAuthorVm(avatarWidgetVm)
        }

        override fun onItemClicked(data: MemberListItem) {
            val section =
                if (this@GroupNewMembersViewModel.group?.isOnefeed ?: false) PostTracker.Section.ACTIVITY_FEED else PostTracker.Section.GROUP
            postTracker.trackMemberClick(
                section, PostTracker.Origin.FEED
            )
            events.onNext(data)
        }
    }

    private val groupMembersAdapter = MembersWidgetViewModel(listener = membersListener, groupKey = groupKey)

    private val appMembersAdapter = MembersWidgetViewModel(listener = membersListener, groupKey = groupKey)

    /**
     * Runs after the property initializers above, so the widgets and disposables already exist
     * when updateGroup subscribes.
     */
    init {
        updateGroup(group)
    }

    /**
     * Each call adds new subscriptions to disposables alongside any that are still pending.
     */
    fun updateGroup(group: Group?) {
        this.group = group

        // A null group fails this check, so no request is made.
        if (group?.isHighlightNewMembers == true) {
            val disposable = groupsRepository.getGroupNewMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onGroupNewMembersResult, ::onGroupNewMembersError)

            disposables.add(disposable)
        }

        // The app-wide list needs both a one-feed group and the feature flag.
        if (group?.isOnefeed == true && appRepository.appFeatures().areNewMembersInActivityFeedEnabled()) {
            val disposable = groupsRepository.getAppNewMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onAppNewMembersResult, ::onAppNewMembersError)

            disposables.add(disposable)
        }
    }

    private fun onGroupNewMembersResult(result: Either<BasicError, FriendsWithTotalCount>) {
        result.fold(
            {
                groupMembersState.postValue(null)
            },
            {
                // The list is built with the group key and the GROUP_NEW list type; the app-wide
                // path passes a null key instead.
                val list = it.toMemberItems(groupKey, MembersFragment.ListType.GROUP_NEW)

                if (list.isNotEmpty()) {
                    groupMembersAdapter.showGroupNewMembers(groupKey, list, it.totalCount)
                    groupMembersState.postValue(FeedItem.MembersCardItem(groupMembersAdapter))
                }
            }
        )
    }

    /**
     * The report names the failed call with this group's key before the card is cleared.
     */
    private fun onGroupNewMembersError(error: Throwable) {
        reportException(
            GroupNewMembersViewModel::class,
            error,
            "groupsRepository.getGroupNewMembers($groupKey)"
        )
        groupMembersState.postValue(null)
    }

    private fun onAppNewMembersResult(result: Either<BasicError, FriendsWithTotalCount>) {
        result.fold(
            {
                appMembersState.postValue(null)
            },
            {
                val list = it.toMemberItems(null, MembersFragment.ListType.APP_NEW)

                if (list.isNotEmpty()) {
                    appMembersAdapter.showAppNewMembers(list, it.totalCount)
                    appMembersState.postValue(FeedItem.MembersCardItem(appMembersAdapter))
                }
            }
        )
    }

    private fun onAppNewMembersError(error: Throwable) {
        appMembersState.postValue(null)
        reportException(
            GroupNewMembersViewModel::class,
            error,
            "groupsRepository.getAppNewMembers()"
        )
    }

    /**
     * clear rather than dispose leaves the CompositeDisposable usable, so a later updateGroup can
     * still add subscriptions.
     */
    fun clear() {
        disposables.clear()
    }
}
