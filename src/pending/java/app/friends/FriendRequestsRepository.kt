/*
 * Implements FriendRepository by calling FriendRequestsServiceRetrofit and wrapping each response
 * in an Either. Every public method except reportUser passes a private success mapper to a0 and an
 * error mapper to i0. Callers therefore get a Right holding the response, or a Left holding a
 * BasicError built from the Throwable. The mappers hold no state. reportUser returns the service's
 * value with no wrapping.
 */
package app.friends

import be.b_2
import be.m_2
import core.either.Either
import core.either.toLeft
import friends2.FriendRepository
import gg.e0_2
import hh.t_2
import report.VerticalPostFactory
import uk.co.valroro.disciple.backend.service.friendsendrequest.FriendRequestsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto

class FriendRequestsRepository (private val retrofit: FriendRequestsServiceRetrofit): FriendRepository{

    override fun followUser(userId: String): m_2<Either<BasicError, t_2<e0_2>>> {
        // The second argument is always an empty string. unfriendUser, cancelFriendRequest and
        // unfollowUser pass no such argument.
        return retrofit.followUser(userId, "")
            .a0(this::followSuccess)
            .i0(this::followError)
    }

    override fun ignoreUser(userId: String) : m_2<Either<BasicError, String>> {
        return retrofit.ignoreUser(userId, "")
                .a0 { ignoreUserSuccess(userId, it) }
                .i0(this::ignoreUserError)
    }

    override fun unfriendUser(userId: String): m_2<Either<BasicError, t_2<e0_2>>> {
        return retrofit.unFriendUser(userId)
                .a0(this::unfriendSuccess)
                .i0(this::unfriendError)
    }

    override fun cancelFriendRequest(requestId: Long) : m_2<Either<BasicError, t_2<e0_2>>> {
        return retrofit.cancelFriendRequest(requestId)
                .a0(this::cancelRequestSuccess)
                .i0(this::cancelRequestError)
    }

    override fun reportUser(request: VerticalPostFactory) : b_2 {

        // Only the reason goes into the map, and userId is sent as its own argument.
        val map = mapOf("reason" to request.reason)

        // No a0 or i0 mapping is applied, so the caller gets the service's value as it is.
        return retrofit.reportUser(request.userId, map)

    }

    override fun ignoreFriendRequest(requestId: Long) : m_2<Either<BasicError, e0_2>> {
        return retrofit.ignoreFriendRequest(requestId, "")
            .a0(this::ignoreRequestSuccess)
            .i0(this::ignoreRequestError)
    }


    override fun acceptFriendRequest(requestId: Long) : m_2<Either<BasicError, e0_2>> {
        return retrofit.acceptFriendRequest(requestId, "")
            .a0(this::acceptRequestSuccess)
            .i0(this::acceptRequestError)
    }

    override fun sendFriendRequest(sendRequestParam: SendRequestParamsDto) : m_2<Either<BasicError, RequestResponseDto>> {
        return retrofit.sendFriendRequest(sendRequestParam)
                .a0(this::sendRequestSuccess)
                .i0(this::sendRequestError)
    }

    //region MappingFunctions
    private fun followSuccess(it: t_2<e0_2>): Either<BasicError, t_2<e0_2>> =
            Either.Right(it)

    /**
     * The error mappers are generic so that each one fits its caller's Either type. For example, a
     * Throwable whose localizedMessage is null becomes BasicError(-1, "", it), keeping the
     * Throwable as the third argument.
     */
    private fun <T> followError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))

    /**
     * The success mappers pass their value into Either.Right unchanged.
     */
    private  fun ignoreRequestSuccess(it: e0_2): Either<BasicError, e0_2> =
            Either.Right(it)

    private  fun <T> ignoreRequestError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))

    /**
     * The response is ignored and the Right carries the userId: a successful ignoreUser("7")
     * yields Right("7").
     */
    private  fun ignoreUserSuccess(userId: String, it: t_2<e0_2>): Either<BasicError, String> =
            Either.Right(userId)

    /**
     * Unlike the other error mappers, this one delegates to toLeft instead of building
     * BasicError(-1, ...) itself.
     */
    private  fun <T> ignoreUserError(it: Throwable): Either<BasicError, T> =
            it.toLeft()

    private  fun sendRequestSuccess(it: RequestResponseDto): Either<BasicError, RequestResponseDto> =
            Either.Right(it)

    private  fun <T> sendRequestError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))

    private  fun unfollowSuccess(it: t_2<e0_2>): Either<BasicError, t_2<e0_2>> =
            Either.Right(it)

    private  fun <T>unfollowError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))

    private  fun unfriendSuccess(it: t_2<e0_2>): Either<BasicError, t_2<e0_2>> =
            Either.Right(it)

    private  fun <T>unfriendError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))

    private  fun acceptRequestSuccess(it: e0_2): Either<BasicError, e0_2> =
            Either.Right(it)

    private  fun <T>acceptRequestError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))

    private  fun cancelRequestSuccess(it: t_2<e0_2>): Either<BasicError, t_2<e0_2>> =
            Either.Right(it)

    private  fun <T>cancelRequestError(it: Throwable): Either<BasicError, T> =
            Either.Left(BasicError(-1, it.localizedMessage ?: "", it))
    //endregion

    override fun unfollowUser(userId: String) : m_2<Either<BasicError, t_2<e0_2>>> {
        // The response is mapped by unfollowSuccess and unfollowError, which are declared in the
        // mapping region above.
        return retrofit.unfollowUser(userId)
                .a0(this::unfollowSuccess)
                .i0(this::unfollowError)
    }
}
