/*
 * Declares the member operations the app uses: member lists for the app, a group, its admins, an
 * event or a post, paging on from a next-page value, joining and leaving groups, handling
 * membership requests, and searching. Most calls return Observables of Either, with a BasicError
 * on the Left. The two search calls instead return plain Singles of their response types.
 */
package app.members

import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import core.either.Either
import paging.PageResult
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse

interface MembersGateway {

    fun getAppNewMembers(): m_2<Either<BasicError, PageResult<Friend>>>

    fun getGroupNewMembers(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>>

    fun getGroupAdminMembers(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>>

    fun getGroupMembers(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>>

    /**
     * The group's member list of its admins, which the members screen shows for ListType.ADMINS.
     */
    fun getGroupMemberList(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>> = getGroupAdminMembers(groupKey)

    fun getEventMembers(eventId: String): m_2<Either<BasicError, PageResult<Friend>>>

    fun getPostLikedMembers(postId: String): m_2<Either<BasicError, PageResult<Friend>>>

    /**
     * nextPage is the next value carried by an earlier member PageResult. The implementation sends
     * every such value to one next-page endpoint, whichever list produced it.
     */
    fun getNextMembers(nextPage: String): m_2<Either<BasicError, PageResult<Friend>>>

    fun leaveGroup(groupId: String?): m_2<Either<BasicError, Any>>

    fun joinGroup(groupId: String?, body: Any): m_2<Either<BasicError, Group>>

    fun getGroupMembershipRequests(groupKey: String): m_2<Either<BasicError, PageResult<GroupMembershipRequest>>>

    /**
     * friendId must hold a decimal number, because the implementation converts it with toLong.
     */
    fun approveMembershipRequest(groupId: String, friendId: String): m_2<Either<BasicError, Boolean>>

    fun declineMembershipRequest(groupId: String, friendId: String): m_2<Either<BasicError, Boolean>>

    fun getNextGroupMembershipRequests(nextPage: String): m_2<Either<BasicError, PageResult<GroupMembershipRequest>>>

    fun cancelMembershipRequest(groupId: String?): m_2<Either<BasicError, Any>>

    /**
     * These calls have no Either wrapper, so failures reach subscribers through onError, and
     * subscribers need an error handler.
     */
    fun searchMembers(param: MembersSearchParam, nextPage: String?): t_2<MembersSearchResponse>

    fun getSearchFilters(): t_2<SearchFiltersResponse>
}
