/*
 * Adapts a members web service to the MembershipApi interface, mostly by forwarding each call and
 * reshaping its reactive result. Every method except searchMembers and getSearchFilters takes an
 * Observable from the service and passes each emitted value through a private success mapper into
 * Either.Right. Any upstream error goes through a matching error mapper and becomes a single
 * Either.Left. Subscribers of those methods therefore receive failures as values rather than
 * through onError. searchMembers and getSearchFilters return the service's Single as is, and only
 * getGroupFriendMembers changes the payload, by filtering its user list.
 */
package app.members.retrofit

import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import core.either.Either
import membership.MembershipApi
import uk.co.valroro.disciple.backend.service.members.MembersServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto
import retrofit2.Response

/**
 * The injected service is the only state the class holds. Every override makes exactly one call on
 * it and builds its stream from that call alone, with no caching or retry added here.
 */
class RetrofitMembersRepository(private val retrofit: MembersServiceRetrofit) : MembershipApi {

    companion object {
        /**
         * This is the code put into every BasicError built in this class. No mapper distinguishes
         * network, status or parsing failures, so callers who need the difference must inspect the
         * Throwable carried inside the error.
         */
        private val UNKNOWN_ERROR = -1
    }

    /**
     * A null nextPageUrl requests the first page from the search parameters. Any non-null value is
     * treated as a page link and sent together with the same param. Errors are not wrapped here,
     * so a failed request reaches the subscriber as onError of the Single.
     */
    override fun searchMembers(param: MembersSearchParam, nextPageUrl: String?): t_2<SearchMembersResponseDto> {
        return if (nextPageUrl == null) {
            retrofit.membersSearch(param)
        } else {
            retrofit.getMembersSearchNextPage(nextPageUrl, param)
        }
    }

    /**
     * Emits Right(true) for every response the service emits, because mapApproveMembershipSuccess
     * ignores its argument. A thrown error becomes a Left carrying UNKNOWN_ERROR.
     */
    override fun approveMembershipRequest(groupKey: String, invitedUserId: Long): m_2<Either<BasicError, Boolean>> {
        // onErrorReturn sits after map, so an exception thrown inside the success mapper is also
        // turned into a Left instead of ending the stream with onError. Reordering these two
        // operators would change that.
        return retrofit.approveMembershipRequest(groupKey, invitedUserId)
                .map { mapApproveMembershipSuccess(it) }
                .onErrorReturn { mapApproveMembershipError(it) }
    }

    /**
     * Follows a page link for group members. The result is not filtered by relationship here,
     * unlike getGroupFriendMembers.
     */
    override fun getNextGroupMembers(nextPage: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getNextGroupMembers(nextPage)
                .map { mapNextGroupMembersSuccess(it) }
                .onErrorReturn { mapNextGroupMembersError(it) }
    }

    /**
     * The group's members who are the user's friends (first page).
     */
    override fun getGroupFriendMembers(groupId: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        // A null users list stays null. Inside a list, entries that are null, or whose
        // relationship is anything other than exactly "friend", are dropped. For example, users
        // [A:"friend", B:"Friend", C:null relationship, null] become [A], since the comparison is
        // case-sensitive. Other fields are carried over by copy, and any failure, including one
        // inside the filter, ends as a Left through mapGroupMembersError.
        return retrofit.getGroupMembers(groupId)
                .map { it.copy(users = it.users?.filter { user -> user?.relationship == "friend" }) }
                .map { mapGroupMembersSuccess(it) }
                .onErrorReturn { mapGroupMembersError(it) }
    }

    /**
     * Calls the service's getMembershipRequest and maps the result as a membership-request response.
     */
    override fun getGroupMembershipRequests(groupKey: String): m_2<Either<BasicError, GroupMembershipRequestResponseDto>> {
        // The response type matches getNextGroupMembershipPage, so both feed the same mapping
        // shape into Right or Left.
        return retrofit.getMembershipRequest(groupKey)
                .map { mapMembershipRequestSuccess(it) }
                .onErrorReturn { mapMembershipRequestError(it) }
    }

    /**
     * groupKey is nullable and is forwarded unchanged. Any Response the service emits, whatever
     * its status, is returned inside Right typed as Any, so a caller that needs the status must
     * cast it back to Response.
     */
    override fun cancelMembershipRequest(groupKey: String?): m_2<Either<BasicError, Any>> {
        return retrofit.cancelMembershipRequest(groupKey)
                .map { mapCancelMembershipSuccess(it) }
                .onErrorReturn { mapCancelMembershipError(it) }
    }

    /**
     * Returned straight from the service with no Either wrapping and no error conversion, so
     * failures arrive as onError.
     */
    override fun getSearchFilters(): t_2<SearchFiltersResponse> =
            retrofit.getSearchFilters()


    /**
     * Has the same shape as approveMembershipRequest: any emitted response becomes Right(true)
     * without its content being read.
     */
    override fun declineMembershipRequest(groupKey: String, invitedUserId: Long): m_2<Either<BasicError, Boolean>> {
        return retrofit.declineMembershipRequest(groupKey, invitedUserId)
                .map { mapDeclineMembershipSuccess(it) }
                .onErrorReturn { mapDeclineMembershipError(it) }
    }

    override fun getAppNewMembers(): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getAppNewMembers()
                .map { mapAppNewMembersSuccess(it) }
                .onErrorReturn { mapAppNewMembersError(it) }
    }

    override fun getEventMembers(groupKey: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getEventMembers(groupKey)
                .map { mapEventMembersSuccess(it) }
                .onErrorReturn { mapEventMembersError(it) }
    }

    override fun getGroup(groupKey: String): m_2<Either<BasicError, GroupResponseDto>> {
        return retrofit.getGroup(groupKey)
                .map { mapGroupSuccess(it) }
                .onErrorReturn { mapGroupError(it) }
    }

    override fun getGroupAdminMembers(groupKey: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getGroupAdminMembers(groupKey)
                .map { mapGroupAdminMembersSuccess(it) }
                .onErrorReturn { mapGroupAdminMembersError(it) }
    }

    /**
     * Returns the full member list. getGroupFriendMembers calls the same service method and then
     * filters the result.
     */
    override fun getGroupMembers(groupKey: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getGroupMembers(groupKey)
                .map { mapGroupMembersSuccess(it) }
                .onErrorReturn { mapGroupMembersError(it) }
    }

    override fun getGroupNewMembers(groupKey: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getGroupNewMembers(groupKey)
                .map { mapGroupNewMembersSuccess(it) }
                .onErrorReturn { mapGroupNewMembersError(it) }
    }

    /**
     * Paging counterpart of getGroupMembershipRequests, sharing its success and error handling.
     */
    override fun getNextGroupMembershipPage(nextPage: String): m_2<Either<BasicError, GroupMembershipRequestResponseDto>> {
        return retrofit.getNextGroupMembershipPage(nextPage)
                .map { mapNextMembershipPageSuccess(it) }
                .onErrorReturn { mapNextMembershipPageError(it) }
    }

    override fun getPostLikedMembers(groupKey: String): m_2<Either<BasicError, GetMembersResponseDto>> {
        return retrofit.getPostLikedMembers(groupKey)
                .map { mapPostLikedMembersSuccess(it) }
                .onErrorReturn { mapPostLikedMembersError(it) }
    }

    /**
     * body is typed Any and is passed to the service untouched. Its structure is not checked here.
     */
    override fun joinGroup(groupKey: String?, body: Any): m_2<Either<BasicError, GroupJoinRequestDto>> {
        return retrofit.joinGroup(groupKey, body)
                .map { mapJoinGroupSuccess(it) }
                .onErrorReturn { mapJoinGroupError(it) }
    }

    /**
     * Like cancelMembershipRequest, the success value is the raw Response typed as Any.
     */
    override fun leaveGroup(groupKey: String?): m_2<Either<BasicError, Any>> {
        return retrofit.leaveGroup(groupKey)
                .map { mapLeaveGroupSuccess(it) }
                .onErrorReturn { mapLeaveGroupError(it) }
    }

    /**
     * Ignores the response, so neither its status nor its body affects the result.
     */
    private fun mapApproveMembershipSuccess(response: Response<*>): Either<BasicError, Boolean> {
        return Either.Right(true)
    }

    /**
     * Every error mapper in this class builds the same BasicError. It uses UNKNOWN_ERROR as the
     * code, the throwable's localized message (or an empty string when that is null) as the text,
     * and the throwable itself as the third argument. Only the Either's type parameter differs, to
     * match the stream it ends.
     */
    private fun mapApproveMembershipError(error: Throwable): Either<BasicError, Boolean> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    /**
     * Passes the whole Response through. It is declared as Any so that the Either fits the
     * interface's return type.
     */
    private fun mapCancelMembershipSuccess(response: Response<*>): Either<BasicError, Any> {
        return Either.Right(response)
    }

    private fun mapCancelMembershipError(error: Throwable): Either<BasicError, Any> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapDeclineMembershipSuccess(response: Response<*>): Either<BasicError, Boolean> {
        return Either.Right(true)
    }

    private fun mapDeclineMembershipError(error: Throwable): Either<BasicError, Boolean> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    /**
     * This and the other DTO success mappers wrap their input into Right unchanged. Each endpoint
     * has its own pair of mappers, so changing one leaves the others untouched.
     */
    private fun mapAppNewMembersSuccess(appNewMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(appNewMembers)
    }

    private fun mapAppNewMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapEventMembersSuccess(eventMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(eventMembers)
    }

    private fun mapEventMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapGroupSuccess(group: GroupResponseDto): Either<BasicError, GroupResponseDto> {
        return Either.Right(group)
    }

    private fun mapGroupError(error: Throwable): Either<BasicError, GroupResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapGroupAdminMembersSuccess(groupAdminMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(groupAdminMembers)
    }

    private fun mapGroupAdminMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    /**
     * Shared by getGroupMembers and getGroupFriendMembers, so any change here affects both lists.
     */
    private fun mapGroupMembersSuccess(groupMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(groupMembers)
    }

    /**
     * Also used by getGroupFriendMembers, where it catches errors from the relationship filter as
     * well as from the service.
     */
    private fun mapGroupMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapMembershipRequestSuccess(membershipRequest: GroupMembershipRequestResponseDto): Either<BasicError, GroupMembershipRequestResponseDto> {
        return Either.Right(membershipRequest)
    }

    private fun mapMembershipRequestError(error: Throwable): Either<BasicError, GroupMembershipRequestResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapGroupNewMembersSuccess(groupNewMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(groupNewMembers)
    }

    private fun mapGroupNewMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    /**
     * Used only by getNextGroupMembershipPage; the first page of membership requests goes through
     * mapMembershipRequestSuccess instead.
     */
    private fun mapNextMembershipPageSuccess(nextMembershipPage: GroupMembershipRequestResponseDto): Either<BasicError, GroupMembershipRequestResponseDto> {
        return Either.Right(nextMembershipPage)
    }

    private fun mapNextMembershipPageError(error: Throwable): Either<BasicError, GroupMembershipRequestResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapNextGroupMembersSuccess(nextGroupMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(nextGroupMembers)
    }

    private fun mapNextGroupMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    private fun mapPostLikedMembersSuccess(postMembers: GetMembersResponseDto): Either<BasicError, GetMembersResponseDto> {
        return Either.Right(postMembers)
    }

    private fun mapPostLikedMembersError(error: Throwable): Either<BasicError, GetMembersResponseDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    /**
     * Returns the join-request DTO inside Right without reading any of its fields.
     */
    private fun mapJoinGroupSuccess(joinGroup: GroupJoinRequestDto): Either<BasicError, GroupJoinRequestDto> {
        return Either.Right(joinGroup)
    }

    private fun mapJoinGroupError(error: Throwable): Either<BasicError, GroupJoinRequestDto> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }

    /**
     * Works like mapCancelMembershipSuccess: the raw Response, whatever its status, is the success
     * value.
     */
    private fun mapLeaveGroupSuccess(response: Response<*>): Either<BasicError, Any> {
        return Either.Right(response)
    }

    /**
     * Converts any error into a Left rather than rethrowing it, which keeps leaveGroup's stream
     * from ending with onError.
     */
    private fun mapLeaveGroupError(error: Throwable): Either<BasicError, Any> {
        return Either.Left(BasicError(UNKNOWN_ERROR, error.localizedMessage ?: "", error))
    }


}
