/*
 * Wraps each group and member request of the injected service so callers get failures as values
 * rather than as stream errors. Each public member calls the matching service method, turns every
 * emitted DTO into Either.Right, and turns an upstream error into one Either.Left holding a
 * BasicError. That BasicError carries code -1, the throwable's localized message or an empty
 * string when it has none, and the throwable itself. Because onErrorReturn ends the stream after
 * that item, a subscriber sees a single Left and then completion. The class keeps no state besides
 * the service, and each call builds a fresh chain.
 */
package app.groups.repository

import app.groups.api.GroupService
import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.groups.GroupsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupMembershipRequestsResponseDto
import uk.co.valroro.disciple.core.service.groups.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto

class GroupsRepositoryImpl(
    private val retrofit: GroupsServiceRetrofit
) : GroupService {
    /**
     * A getter, not a stored value, so every read calls getAvailableGroups again and returns a
     * new, uncached Observable; it yields the same DTO type as getGroups but comes from a
     * different service call.
     */
    override val userGroups: Observable<Either<BasicError, GetGroupsResponseDto>>
        get() = retrofit.getAvailableGroups()
                .map {
                    toAvailableGroupsResult(it)
                }
                .onErrorReturn {
                    toAvailableGroupsError(it)
                }


    /**
     * Unlike the group-scoped member calls, this takes no key and asks the service for new members
     * across the whole app.
     */
    override fun getAppNewMembers(): Observable<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getAppNewMembers()
                .map { toAppNewMembersResult(it) }
                .onErrorReturn { toAppNewMembersError(it) }
    }

    /**
     * The key is passed through unchecked, so an empty or unknown key reaches the service as is
     * and any failure comes back as a Left.
     */
    override fun getGroup(key: String): Observable<Either<BasicError, GroupResponseDto>> {
        return retrofit.getGroup(key)
                .map { toGroupResult(it) }
                .onErrorReturn { toGroupError(it) }
    }

    /**
     * All three member queries share GetMembersResponseDto and differ only in which service method
     * supplies it.
     */
    override fun getGroupAdminMembers(groupKey: String): Observable<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getGroupAdminMembers(groupKey)
            .map { toGroupAdminMembersResult(it) }
            .onErrorReturn { toGroupAdminMembersError(it) }
    }


    override fun getGroupMembers(groupKey: String): Observable<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getGroupMembers(groupKey)
            .map { toGroupMembersResult(it) }
            .onErrorReturn { toGroupMembersError(it) }
    }

    override fun getGroupNewMembers(groupKey: String): Observable<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getGroupNewMembers(groupKey)
            .map { toGroupNewMembersResult(it) }
            .onErrorReturn { toGroupNewMembersError(it) }
    }

    override fun getGroups(): Observable<Either<BasicError, GetGroupsResponseDto>> {
        return retrofit.getGroups()
                .map { toGroupsResult(it) }
                .onErrorReturn { toGroupsError(it) }
    }

    /**
     * Membership requests for the group named by key, with the same Right/Left wrapping as the
     * other calls.
     */
    override fun getMembershipRequests(key: String): Observable<Either<BasicError, GroupMembershipRequestsResponseDto>> {
        return retrofit.getMembershipRequests(key)
                .map { toMembershipRequestsResult(it) }
                .onErrorReturn { toMembershipRequestsError(it) }
    }

    /**
     * Every error helper here builds the same BasicError shape, so a change to the code or message
     * must be made in all eight; for example, a throwable whose message is "timeout" becomes
     * BasicError(-1, "timeout", throwable), and one with a null message becomes BasicError(-1, "",
     * throwable).
     */
    private fun toGroupMembersError(throwable: Throwable) : Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    /**
     * Every result helper passes the response through unchanged as Right, with no validation or
     * copying.
     */
    private fun toGroupNewMembersResult(response: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(response)
    }

    private fun toGroupNewMembersError(throwable: Throwable) : Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toGroupsResult(response: GetGroupsResponseDto): Either<BasicError, GetGroupsResponseDto> {
        return Either.Right(response)
    }

    private fun toGroupsError(throwable: Throwable): Either<BasicError, GetGroupsResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toMembershipRequestsResult(response: GroupMembershipRequestsResponseDto): Either<BasicError, GroupMembershipRequestsResponseDto> {
        return Either.Right(response)
    }

    private fun toMembershipRequestsError(throwable: Throwable): Either<BasicError, GroupMembershipRequestsResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toAppNewMembersResult(response: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(response)
    }

    private fun toAppNewMembersError(throwable: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toAvailableGroupsResult(response: GetGroupsResponseDto): Either<BasicError, GetGroupsResponseDto> {
        return Either.Right(response)
    }

    private fun toAvailableGroupsError(throwable: Throwable): Either<BasicError, GetGroupsResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toGroupResult(response: GroupResponseDto): Either<BasicError, GroupResponseDto> {
        return Either.Right(response)
    }

    private fun toGroupError(throwable: Throwable): Either<BasicError, GroupResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toGroupAdminMembersResult(response: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(response)
    }

    private fun toGroupAdminMembersError(throwable: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(-1, throwable.localizedMessage ?: "", throwable))
    }

    private fun toGroupMembersResult(response: GetMembersResponseDto) : Either<BasicError, GetMembersResponseDto> {
        return Either.Right(response)
    }

}
