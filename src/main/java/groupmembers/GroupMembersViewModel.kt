/*
 * Backs a group's members screen: loadGroup fetches the group, publishes it, then starts up to
 * three member lists (admins, new members, all members), each published as a
 * MembersWidgetViewModel through its own LiveData. cancelMembership, joinGroup and leaveGroup call
 * the members gateway, publish the affected group or key and post a MembershipDecision on the
 * event bus; a failure in any of these, or in loadGroup, sets closeRequested instead. Clicks
 * inside the lists reach the UI as SingleUseEvent values through the two listener objects, and
 * every subscription is held in one CompositeDisposable that onCleared clears.
 */
package groupmembers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import avatar.AvatarWidgetViewModel
import events.CommentEvent
import events.EventBus
import events.MembershipActionType
import app.events2.SingleUseEvent
import app.groups.GroupRepository
import invite2.PostTracker
import app.members.MembersGateway
import members2.MembersListItem as MemberListItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import members2.MembersWidgetListener
import members2.MembersWidgetViewModel
import members2.toMemberItems
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.MembershipType
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.domain.members.list.MembersFragment.ListType

class GroupMembersViewModel(
    private val membersRepository: MembersGateway,
    private val groupsRepository: GroupRepository,
    private val postTracker: PostTracker,
    private val discipleEventBus: EventBus) : ViewModel() {

    /**
     * Holds every subscription this class starts, plus the group repository's own disposables
     * added after leaving a group, so that onCleared drops them all together.
     */
    private val disposables = CompositeDisposable()

    val group = MutableLiveData<Group>()
    val cancelledGroupKey = MutableLiveData<String>()
    val joinedGroup = MutableLiveData<Group>()
    /**
     * Key of the group the user has left.
     */
    val leftGroupKey = MutableLiveData<String>()
    val closeRequested = MutableLiveData<Boolean>()

    val adminsList = MutableLiveData<MembersWidgetViewModel>()
    val newMembersList = MutableLiveData<MembersWidgetViewModel>()
    val membersList = MutableLiveData<MembersWidgetViewModel>()

    /**
     * Avatar clicks from either listener land here, but only when the avatar has a userId; a null
     * id posts nothing.
     */
    val avatarUrlClicks = MutableLiveData<SingleUseEvent<String>>()
    val groupAvatarClicks = MutableLiveData<SingleUseEvent<MemberListItem>>()
    val memberAvatarClicks = MutableLiveData<SingleUseEvent<MemberListItem>>()

    /**
     * Used only by the admins list; unlike memberAvatarListener, it records each avatar and item
     * click with PostTracker under the GROUP section and MORE_INFO origin before posting.
     */
    private val groupAvatarListener = object : MembersWidgetListener {

        override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
            postTracker.trackAvatarClick(PostTracker.Section.GROUP, PostTracker.Origin.MORE_INFO)
            val key = avatarWidgetVm.userId
            if (key != null) {
                avatarUrlClicks.postValue(SingleUseEvent(key))
            }
        }

        override fun onItemClicked(data: MemberListItem) {
            postTracker.trackMemberClick(PostTracker.Section.GROUP, PostTracker.Origin.MORE_INFO)
            groupAvatarClicks.postValue(SingleUseEvent(data))
        }
    }

    /**
     * Shared by the new-members and all-members lists. It posts the same avatar event as
     * groupAvatarListener but records nothing with PostTracker, and its item clicks go to
     * memberAvatarClicks.
     */
    private val memberAvatarListener = object : MembersWidgetListener {

        override fun onAvatarClicked(avatarWidgetVm: AvatarWidgetViewModel) {
            val key = avatarWidgetVm.userId
            if (key != null) {
                avatarUrlClicks.postValue(SingleUseEvent(key))
            }
        }

        override fun onItemClicked(data: MemberListItem) {
            memberAvatarClicks.postValue(SingleUseEvent(data))
        }
    }

    /**
     * No scheduler is set here, so postValue lets results come from whichever thread the gateway
     * emits on. A failure only asks the screen to close; a success publishes the key first, then
     * posts a CANCEL decision.
     */
    fun cancelMembership(groupKey: String) {
        disposables.add(membersRepository.cancelMembershipRequest(groupKey).subscribe { it
            .fold({
                requestClose()
            }, {
                cancelledGroupKey.postValue(groupKey)
                discipleEventBus.post(CommentEvent.MembershipDecision(MembershipActionType.CANCEL, groupKey))
            }
            )
        })
    }

    fun joinGroup(groupKey: String) {
        disposables.add(membersRepository.joinGroup(groupKey, "").subscribe { it
            .fold({
                requestClose()
            }, {
                joinedGroup.postValue(it)
                discipleEventBus.post(CommentEvent.MembershipDecision(MembershipActionType.JOIN, groupKey))
            })
        })
    }

    fun leaveGroup(groupKey: String) {
        disposables.add(membersRepository.leaveGroup(groupKey).subscribe { it
            .fold({
                requestClose()
            }, {
                // After leaving, the group cache is cleared and the disposables returned by the
                // group repository are added here, so that onCleared also disposes them. The LEAVE
                // decision reaches the bus before leftGroupKey changes.
                groupsRepository.clearCache()
                disposables.add(groupsRepository.getDisposables())
                discipleEventBus.post(CommentEvent.MembershipDecision(MembershipActionType.LEAVE, groupKey))
                leftGroupKey.postValue(groupKey)
            })
        })
    }

    private fun loadGroupAdmins(group: Group) {
        // When the group does not highlight admins, adminsList is never posted and keeps whatever
        // value it already had.
        if (!group.isHighlightAdmins) {
            return // Hide the admins list if highlight admins is false
        }
        // group.key must be non-null at this point; otherwise the !! throws before any request is
        // made. The same holds in loadMembers and loadNewMembers.
        val groupKey = group.key!!
        disposables.add(groupsRepository.getGroupAdminMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                it.fold(
                        { /* errors are ignored, the list stays empty */ },
                        { membersWithTotalCount ->
                            val items = membersWithTotalCount.toMemberItems(groupKey, ListType.ADMINS)
                            // An empty result posts nothing, so a group with no admins shows no
                            // widget, just as a failed request does.
                            if (items.isNotEmpty()) {
                                val membersWidgetVm = MembersWidgetViewModel(listener = groupAvatarListener, groupKey = groupKey)
                                membersWidgetVm.showAdminMembers(groupKey, items, membersWithTotalCount.totalCount)
                                adminsList.postValue(membersWidgetVm)
                            }
                        }
                )
            })
    }

    /**
     * On success the group is posted, then the three list loads start in turn. Each runs
     * independently on the io scheduler, so their results may arrive in any order, and the failure
     * of one leaves the others unaffected.
     */
    fun loadGroup(groupKey: String) {
        disposables.add(groupsRepository.getGroup(groupKey).subscribe {
            it.fold({
                requestClose()
            }, {
                group.postValue(it)
                loadGroupAdmins(it)
                loadNewMembers(it)
                loadMembers(it)
            })
        })
    }

    private fun loadMembers(group: Group) {
        // The full list is skipped only for a private group the user is not a MEMBER of. For
        // example, PRIVATE with any status other than MEMBER loads nothing, while a non-private
        // group loads regardless of status.
        if (group.membershipType == MembershipType.PRIVATE &&
            group.membershipStatus != UserMembership.MEMBER) {
            return
        }
        val groupKey = group.key!!
        disposables.add(groupsRepository.getGroupMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                it.fold(
                        { /* errors are ignored, the list stays empty */ },
                        { membersWithTotalCount ->
                            val items = membersWithTotalCount.toMemberItems(groupKey, ListType.GROUP)
                            if (items.isNotEmpty()) {
                                val membersWidgetVm = MembersWidgetViewModel(listener = memberAvatarListener, groupKey = groupKey)
                                membersWidgetVm.showGroupMembers(groupKey, items, membersWithTotalCount.totalCount)
                                membersList.postValue(membersWidgetVm)
                            }
                        }
                )
            })
    }

    private fun loadNewMembers(group: Group) {
        if (!group.isHighlightNewMembers) {
            return // Hide the new members list if highlight members is false
        }
        val groupKey = group.key!!
        disposables.add(groupsRepository.getGroupNewMembers(groupKey)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                it.fold(
                        { /* errors are ignored, the list stays empty */ },
                        { membersWithTotalCount ->
                            val items = membersWithTotalCount.toMemberItems(groupKey, ListType.GROUP_NEW)
                            if (items.isNotEmpty()) {
                                val membersWidgetVm = MembersWidgetViewModel(listener = memberAvatarListener, groupKey = groupKey)
                                membersWidgetVm.showGroupNewMembers(groupKey, items, membersWithTotalCount.totalCount)
                                newMembersList.postValue(membersWidgetVm)
                            }
                        }
                )
            })
    }

    /**
     * Clearing disposes every tracked subscription, so results that arrive after the ViewModel is
     * cleared are not posted.
     */
    override fun onCleared() {
        disposables.clear()
    }

    /**
     * Every failure path posts true here; nothing in this class ever sets the value back to false.
     */
    private fun requestClose() {
        closeRequested.postValue(true)
    }
}
