/*
 * Declares the contract for group data. Single-group lookups, member lists and membership requests
 * come back as observables of Either, with a BasicError on the left side. Plain group lists, the
 * list pager and the subscriptions have their own shapes. The member-list calls all share
 * FriendsWithTotalCount, so a page of friends arrives together with its overall total.
 */
package app.groups

import io.reactivex.Observable as m_2
import io.reactivex.subjects.BehaviorSubject as a_2
import core.either.Either
import io.reactivex.disposables.Disposable as c_2
import app.pagelist.ListState
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupListEntry
import uk.co.valroro.disciple.core.repository.groups.model.entity.GroupMembershipRequestsResponse

interface GroupRepository {

    fun getAppNewMembers(): m_2<Either<BasicError, FriendsWithTotalCount>>
    fun getGroup(groupId: String): m_2<Either<BasicError, Group>>
    fun getGroupAdminMembers(groupId: String): m_2<Either<BasicError, FriendsWithTotalCount>>
    fun getGroupMembers(groupId: String): m_2<Either<BasicError, FriendsWithTotalCount>>
    fun getGroupNewMembers(groupId: String): m_2<Either<BasicError, FriendsWithTotalCount>>
    fun getGroups(): m_2<List<Group>>
    fun getDisposables(): c_2
    /**
     * Loads the visible groups again into the group list pager; the subscription is returned.
     */
    fun reloadGroups(): c_2
    /**
     * Answers synchronously rather than through an observable, and takes a nullable id.
     */
    fun isMember(groupId: String?): Boolean
    fun getJoinedGroups(): m_2<List<Group>>
    fun clearCache()
    fun getRequestDisposables(): c_2
    /**
     * Being a BehaviorSubject, it hands each new subscriber the latest ListState of group entries
     * straight away.
     */
    fun getGroupListPager(): a_2<ListState<GroupListEntry>>
    fun getMembershipRequests(key: String): m_2<Either<BasicError, GroupMembershipRequestsResponse>>

}
