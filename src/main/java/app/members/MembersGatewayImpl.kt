/*
 * Adapts MembershipApi calls to the MembersGateway contract by choosing threads and converting raw
 * responses. Each paged list call subscribes and observes on the io scheduler. It maps the
 * service's Either through a companion converter, which casts the Right value to a response DTO
 * and builds a PageResult with MembersDtoMapper, and it then turns any stream error into a Left.
 * The join, leave, approve, decline and cancel calls pass the service stream through with at most
 * a converter and no error recovery, so their failures reach subscribers as onError. Of the two
 * search calls, only getSearchFilters moves delivery to the Android main thread.
 */
package app.members

import io.reactivex.Observable as m_2
import io.reactivex.Single as t_2
import core.either.Either
import core.either.rightOrNull
import membership.MembershipApi
import members.MembersDtoMapper
import paging.PageResult
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.entity.Group
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.members.model.entity.GroupMembershipRequest
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchParam
import uk.co.valroro.disciple.core.repository.members.model.entity.MembersSearchResponse
import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.SearchFiltersResponse
import uk.co.valroro.disciple.core.service.members.dto.SearchMembersResponseDto
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state besides membersService. Each method calls membersService at once and wraps the
 * stream it returns.
 */
class MembersGatewayImpl(private val membersService: MembershipApi) : MembersGateway {

    /**
     * Unlike getSearchFilters, this sets no schedulers, so threading follows the Single that
     * membersService returns. The map only converts the DTO, and errors pass through unconverted.
     */
    override fun searchMembers(param: MembersSearchParam, page: String?): t_2<MembersSearchResponse> {
        return membersService.searchMembers(param, page).map(MembersGatewayImpl.Companion::toMembersSearchResponse)
    }

    /**
     * Subscribes on io and delivers the filters on the Android main thread, so subscribers may
     * touch UI directly.
     */
    override fun getSearchFilters(): t_2<SearchFiltersResponse> {
        return membersService.getSearchFilters()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * onErrorReturn comes after map, so it catches errors from the service stream and also
     * exceptions thrown inside the converter, such as the !! or a failed cast. It replaces them
     * with a single Left and then completes the stream. Delivery stays on io, so UI callers must
     * switch threads themselves.
     */
    override fun getAppNewMembers(): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getAppNewMembers()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toAppNewMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toAppNewMembersError)
    }

    /**
     * Same pipeline as getAppNewMembers, with the event id passed to the service.
     */
    override fun getEventMembers(eventId: String): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getEventMembers(eventId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toEventMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toEventMembersError)
    }

    override fun getGroupNewMembers(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getGroupNewMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toGroupNewMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toGroupNewMembersError)
    }

    override fun getGroupAdminMembers(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getGroupAdminMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toGroupAdminMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toGroupAdminMembersError)
    }

    /**
     * Same pipeline as the other lists, except that toGroupMembersError passes the Throwable into
     * the BasicError instead of dropping it.
     */
    override fun getGroupMembers(groupKey: String): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getGroupMembers(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toGroupMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toGroupMembersError)
    }

    override fun getPostLikedMembers(postId: String): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getPostLikedMembers(postId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toPostLikedMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toPostLikedMembersError)
    }

    /**
     * Every page is sent to getNextGroupMembers and read as GetMembersResponseDto by
     * toNextMembersResult, whichever list the nextPage value came from.
     */
    override fun getNextMembers(nextPage: String): m_2<Either<BasicError, PageResult<Friend>>> {
        return membersService
                .getNextGroupMembers(nextPage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toNextMembersResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toNextMembersError)
    }

    /**
     * There is no converter and no error fallback here. The service's Either arrives on the
     * Android main thread, and stream errors reach the subscriber there too.
     */
    override fun leaveGroup(groupId: String?): m_2<Either<BasicError, Any>> {
        return membersService
                .leaveGroup(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Only subscribeOn is set, so toJoinGroupResult runs on, and results arrive on, the thread the
     * upstream emits on. There is no onErrorReturn, so a converter exception fails the stream with
     * onError.
     */
    override fun joinGroup(groupId: String?, body: Any): m_2<Either<BasicError, Group>> {
        return membersService.joinGroup(groupId, body)
                .subscribeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toJoinGroupResult)
    }

    /**
     * toGroupMembershipRequestsError keeps the Throwable in the BasicError.
     */
    override fun getGroupMembershipRequests(groupKey: String): m_2<Either<BasicError, PageResult<GroupMembershipRequest>>> {
        return membersService.getGroupMembershipRequests(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toGroupMembershipRequestsResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toGroupMembershipRequestsError)
    }

    /**
     * friendId.toLong() runs when this method is called, not on subscribe. "42" becomes 42L, while
     * "abc" throws NumberFormatException straight to the caller before any stream exists. The
     * service's Either is returned unchanged and observed on io.
     */
    override fun approveMembershipRequest(groupId: String, friendId: String): m_2<Either<BasicError, Boolean>> {
        return membersService.approveMembershipRequest(groupId, friendId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    /**
     * Same id conversion and threading as approveMembershipRequest.
     */
    override fun declineMembershipRequest(groupId: String, friendId: String): m_2<Either<BasicError, Boolean>> {
        return membersService.declineMembershipRequest(groupId, friendId.toLong())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }

    /**
     * The next page is read as a GroupMembershipRequestResponseDto, but its error converter drops
     * the Throwable.
     */
    override fun getNextGroupMembershipRequests(nextPage: String): m_2<Either<BasicError, PageResult<GroupMembershipRequest>>> {
        return membersService.getNextGroupMembershipPage(nextPage)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(MembersGatewayImpl.Companion::toNextGroupMembershipRequestsResult)
                .onErrorReturn(MembersGatewayImpl.Companion::toNextGroupMembershipRequestsError)
    }

    /**
     * Only subscribeOn io is set, so the delivery thread and any errors stay as the service stream
     * produces them.
     */
    override fun cancelMembershipRequest(groupId: String?): m_2<Either<BasicError, Any>> {
        return membersService.cancelMembershipRequest(groupId)
                .subscribeOn(Schedulers.io())
    }

    /**
     * The pipelines above use these as function references. Each Result/Error pair shares one
     * output type, so map and onErrorReturn emit the same Either type.
     */
    companion object {
        /**
         * Worked case: a Right DTO with users [a, null, b] and meta null gives
         * Right(PageResult([toFriend(a), toFriend(b)], null)). A null users list gives an empty
         * page. When rightOrNull returns null the !! throws, and a Right of another type fails the
         * cast. Both exceptions become a Left through the caller's onErrorReturn.
         */
        fun toAppNewMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        /**
         * The Throwable is dropped, so service failures and converter exceptions produce the same
         * empty BasicError.
         */
        fun toAppNewMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError())
        }

        /**
         * Identical to toAppNewMembersResult, including the null-list and null-entry handling.
         */
        fun toEventMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        fun toEventMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError())
        }

        fun toGroupNewMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        fun toGroupNewMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError())
        }

        fun toGroupAdminMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        fun toGroupAdminMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError())
        }

        /**
         * The group member list uses the same cast and mapping as the other member converters.
         */
        fun toGroupMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        /**
         * This is the only member-list error converter that passes the Throwable into BasicError.
         */
        fun toGroupMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError(it))
        }

        fun toPostLikedMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        fun toPostLikedMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError())
        }

        /**
         * Used for every next-page member request, so the service's next-page response must cast
         * to GetMembersResponseDto.
         */
        fun toNextMembersResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<Friend>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GetMembersResponseDto
                        PageResult(dto.users.orEmpty().filterNotNull()
                                .map { MembersDtoMapper.toFriend(it) },
                                dto.meta?.next)
                    })
        }

        fun toNextMembersError(it: Throwable): Either<BasicError, PageResult<Friend>> {
            return Either.Left(BasicError())
        }

        /**
         * The nullable cast accepts a null Right value, but a Right of another type throws
         * ClassCastException. If neither group field is present, the !! below throws
         * NullPointerException, which joinGroup passes on as onError.
         */
        fun toJoinGroupResult(it: Either<BasicError, Any?>): Either<BasicError, Group> {
            val dto = it.rightOrNull() as GroupJoinRequestDto?
            // the group of the membership request, else the group of the membership
            val groupDto = dto?.groupMembershipRequest?.group ?: dto?.groupMembership
            return Either.Right(MembersDtoMapper.toGroup(groupDto!!))
        }

        /**
         * Unlike the member converters, this uses the request list and metaPagination with no null
         * guards or filtering. Each element goes through
         * MembersDtoMapper.toGroupMembershipRequest, and next is read straight from
         * metaPagination.
         */
        fun toGroupMembershipRequestsResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<GroupMembershipRequest>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GroupMembershipRequestResponseDto
                        PageResult(
                                dto.groupMembershipRequests
                                        .map { MembersDtoMapper.toGroupMembershipRequest(it) },
                                dto.metaPagination.next)
                    })
        }

        fun toGroupMembershipRequestsError(it: Throwable): Either<BasicError, PageResult<GroupMembershipRequest>> {
            return Either.Left(BasicError(it))
        }

        fun toNextGroupMembershipRequestsResult(it: Either<BasicError, Any?>): Either<BasicError, PageResult<GroupMembershipRequest>> {
            return Either.Right(it.rightOrNull()!!
                    .let {
                        val dto = it as GroupMembershipRequestResponseDto
                        PageResult(
                                dto.groupMembershipRequests
                                        .map { MembersDtoMapper.toGroupMembershipRequest(it) },
                                dto.metaPagination.next)
                    })
        }

        /**
         * Unlike toGroupMembershipRequestsError, this drops the Throwable.
         */
        fun toNextGroupMembershipRequestsError(it: Throwable): Either<BasicError, PageResult<GroupMembershipRequest>> {
            return Either.Left(BasicError())
        }

        /**
         * Delegates wholly to MembersDtoMapper. searchMembers uses it as the function reference
         * for its map.
         */
        fun toMembersSearchResponse(it: SearchMembersResponseDto): MembersSearchResponse {
            return MembersDtoMapper.toMembersSearchResponse(it)
        }
    }
}
