/*
 * Declares the reactive read calls for groups, their members and membership requests. Each call
 * returns an Observable of an Either that holds either a BasicError or the response DTO. Calls
 * about one group take its id as a String.
 */
package app.groups.api

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

interface GroupService {

    /**
     * Exposed as a property with the same type that getGroups() returns.
     */
    val userGroups: Observable<Either<BasicError, GetGroupsResponseDto>>
    fun getGroups(): Observable<Either<BasicError, GetGroupsResponseDto>>
    fun getGroupNewMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>
    fun getGroupAdminMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>
    /**
     * The only member query that takes no group id.
     */
    fun getAppNewMembers(): Observable<Either<BasicError, GetMembersResponseDto>>
    fun getGroupMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>
    fun getGroup(groupId: String): Observable<Either<BasicError, GroupResponseDto>>
    fun getMembershipRequests(groupId: String): Observable<Either<BasicError, GroupMembershipRequestsResponseDto>>

}
