package membership

import io.reactivex.Observable
import io.reactivex.Single

import core.either.Either

import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto

/**
 * MembershipApi - API to handle Group/User information/Membership
 *
 */
interface MembershipApi {

    /**
     * Returns list of group members.
     */
    fun getGroupMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Returns list of group admin members.
     */
    fun getGroupAdminMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Returns friends list.
     */
    fun getGroupFriendMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Returns the next page of a member list, from the next-page URL of an earlier response.
     */
    fun getNextGroupMembers(nextPage: String): Observable<Either<BasicError, GetMembersResponseDto>>


    /**
     * Returns list of application new members.
     */
    fun getAppNewMembers(): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Returns list of group new members.
     */
    fun getGroupNewMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Returns list of event members.
     */
    fun getEventMembers(eventId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Returns list of post liked users.
     */
    fun getPostLikedMembers(postId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Search for members/friends.
     */
    fun searchMembers(membersSearchParam: MembersSearchParam, groupId: String?): Single<SearchMembersResponseDto>

    /**
     * Get filters for search request.
     */
    fun getSearchFilters(): Single<SearchFiltersResponse>

    /**
     * Send group membership request
     */
    fun joinGroup(
        groupId: String?,
        body: Any
    ): Observable<Either<BasicError, GroupJoinRequestDto>>

    /**
     * Remove user from the group
     */
    fun leaveGroup(
        groupId: String?
    ): Observable<Either<BasicError, Any>>

    /**
     * Get Group by id
     */
    fun getGroup(groupId: String): Observable<Either<BasicError, GroupResponseDto>>

    /**
     * Cancel membership request for group with group id
     */
    fun cancelMembershipRequest(
        groupId: String?
    ): Observable<Either<BasicError, Any>>

    /**
     * Get Group membership requests
     */
    fun getGroupMembershipRequests(
        groupId: String
    ): Observable<Either<BasicError, GroupMembershipRequestResponseDto>>


    /**
     * Takes a path rather than a group id, so a caller can follow paging from an earlier
     * membership-request response.
     */
    fun getNextGroupMembershipPage(
        path: String
    ): Observable<Either<BasicError, GroupMembershipRequestResponseDto>>

    /**
     * Approve a membership request
     */
    fun approveMembershipRequest(
        groupId: String,
        userId: Long
    ): Observable<Either<BasicError, Boolean>>


    /**
     * Decline a membership request
     */
    fun declineMembershipRequest(
        groupId: String,
        userId: Long
    ): Observable<Either<BasicError, Boolean>>

}
