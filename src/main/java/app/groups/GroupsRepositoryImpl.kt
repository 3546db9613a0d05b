/*
 * Maps GroupService results into domain models. Two caches sit beside the plain pass-through
 * calls: a BehaviorSubject pager that reloadGroups fills with Loading, then Refreshing or Failed
 * states, and a joinedGroups list that getJoinedGroups refreshes as a side effect and isMember
 * reads. clearCache empties both.
 */
package app.groups

import app.groups.api.GroupService
import app.pagelist.ListState
import core.either.Either
import core.either.map
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import members.MembersDtoMapper
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.model.value.UserMembership
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

/**
 * GroupRepository over GroupService. The groups the user can see (with their membership status)
 * are loaded into the group list pager by getDisposables(); the groups the user belongs to are
 * kept by getRequestDisposables() and getJoinedGroups(), which isMember() answers from.
 */
class GroupsRepositoryImpl(private val groupsService: GroupService) : GroupRepository {

    /**
     * A BehaviorSubject replays its latest state, so a subscriber joining mid-load still sees
     * Loading or the last list.
     */
    private val groupListPager: BehaviorSubject<ListState<GroupListEntry>> =
        BehaviorSubject.createDefault(ListState.Ready(emptyList()))

    /**
     * Volatile because doOnNext writes it on the io scheduler while isMember may read it from
     * another thread.
     */
    @Volatile
    private var joinedGroups: List<Group> = emptyList()

    /**
     * Only the success side is mapped; errors pass through as they are.
     */
    override fun getAppNewMembers(): Observable<Either<BasicError, FriendsWithTotalCount>> =
        groupsService.getAppNewMembers().map { it.map(::toFriendsWithTotalCount) }

    /**
     * The response wraps the group, which GroupMappers turns into the domain Group.
     */
    override fun getGroup(groupId: String): Observable<Either<BasicError, Group>> =
        groupsService.getGroup(groupId).map { it.map { response -> GroupMappers.toGroup(response.group) } }

    override fun getGroupAdminMembers(groupId: String): Observable<Either<BasicError, FriendsWithTotalCount>> =
        groupsService.getGroupAdminMembers(groupId).map { it.map(::toFriendsWithTotalCount) }

    override fun getGroupMembers(groupId: String): Observable<Either<BasicError, FriendsWithTotalCount>> =
        groupsService.getGroupMembers(groupId).map { it.map(::toFriendsWithTotalCount) }

    override fun getGroupNewMembers(groupId: String): Observable<Either<BasicError, FriendsWithTotalCount>> =
        groupsService.getGroupNewMembers(groupId).map { it.map(::toFriendsWithTotalCount) }

    /**
     * Every group the user can see; a failed request gives an empty list.
     */
    override fun getGroups(): Observable<List<Group>> =
        groupsService.userGroups
            .subscribeOn(Schedulers.io())
            .map { it.fold({ emptyList<Group>() }, ::toGroups) }

    /**
     * The subscription of a load of the group list pager (see reloadGroups).
     */
    override fun getDisposables(): Disposable = reloadGroups()

    /**
     * Loads the visible groups into the group list pager; a failure keeps the shown entries beside
     * the error.
     */
    override fun reloadGroups(): Disposable {
        // Loading carries the entries already shown, or an empty list on the first load, so the
        // list does not blank out while reloading.
        groupListPager.onNext(ListState.Loading(groupListPager.value?.items ?: emptyList()))
        // The caller owns the returned Disposable; disposing it before the result drops that
        // result, leaving the pager in Loading.
        return groupsService.userGroups
            .subscribeOn(Schedulers.io())
            .subscribe { result ->
                result.fold(
                    { error -> groupListPager.onNext(ListState.Failed(groupListPager.value?.items ?: emptyList(), error)) },
                    { response ->
                        val entries = toGroups(response).map<Group, GroupListEntry> { GroupListEntry.GroupItem(it, 0) }
                        // Example: three groups give four entries, the three GroupItems and then
                        // one GroupFooter last.
                        groupListPager.onNext(ListState.Refreshing(entries + GroupListEntry.GroupFooter()))
                    }
                )
            }
    }

    /**
     * A null group stands for content that belongs to no group, which everyone may see.
     */
    override fun isMember(groupId: String?): Boolean =
        groupId == null || joinedGroups.any { it.key == groupId || it.id == groupId }

    /**
     * The user's own groups; a failed request gives an empty list.
     */
    override fun getJoinedGroups(): Observable<List<Group>> =
        groupsService.getGroups()
            .subscribeOn(Schedulers.io())
            .map { result -> result.fold({ emptyList<Group>() }, ::toGroups) }
            .doOnNext { groups -> joinedGroups = groups.filter { it.membershipStatus == UserMembership.MEMBER } }

    /**
     * Also resets the pager to an empty Ready state, the same as at construction.
     */
    override fun clearCache() {
        // After this isMember answers false for every non-null group until getJoinedGroups runs
        // again.
        joinedGroups = emptyList()
        groupListPager.onNext(ListState.Ready(emptyList()))
    }

    /**
     * Refreshes the user's own groups, which isMember() answers from.
     */
    override fun getRequestDisposables(): Disposable =
        getJoinedGroups().subscribe({ }, { })

    override fun getGroupListPager(): BehaviorSubject<ListState<GroupListEntry>> = groupListPager

    override fun getMembershipRequests(key: String): Observable<Either<BasicError, GroupMembershipRequestsResponse>> =
        groupsService.getMembershipRequests(key).map { it.map(GroupMappers::toGroupMembershipRequestsResponse) }

    /**
     * Each DTO maps one to one, and the response's order is kept.
     */
    private fun toGroups(response: GetGroupsResponseDto): List<Group> =
        response.groups.map { GroupMappers.toGroup(it) }

    private fun toFriendsWithTotalCount(response: GetMembersResponseDto): FriendsWithTotalCount {
        // Null users are dropped before mapping, and a missing list counts as empty.
        val friends = response.users.orEmpty().filterNotNull().map { MembersDtoMapper.toFriend(it) }
        // Without a total in meta the count falls back to the users mapped; for example 5 users
        // and no meta give 5.
        return FriendsWithTotalCount(response.meta?.totalCount ?: friends.size, friends)
    }
}
