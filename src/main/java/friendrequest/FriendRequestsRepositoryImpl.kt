/*
 * Implements FriendRequestsRepository by forwarding each call to FriendRepository and reshaping
 * the returned stream. Each pipeline subscribes and observes on the io scheduler. It turns a
 * thrown stream error into Either.Left through toBasicError, so the Observable emits a value
 * instead of failing, and then maps the result. Successes collapse to the id that was passed in.
 * For send, cancel and block, FriendMapper converts a BasicError failure into an ApiError.
 * reportUser is the exception: it is passed straight through.
 */
package friendrequest

import app.apierror.ApiError
import app.friends.mapper.FriendMapper
import app.pagelist.EndlessManager
import app.pagelist.PageListStore

import io.reactivex.Observable as m_2

import io.reactivex.schedulers.Schedulers as a_2

import io.reactivex.subjects.PublishSubject as b_2
import io.reactivex.subjects.Subject as d_2

import core.either.Either
import core.either.flatMap
import core.either.leftOrNull
import core.either.rightOrNull
import core.either.toBasicError

import friends2.FriendRepository

import okhttp3.ResponseBody as e0_2

import retrofit2.Response as t_2

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto

internal class FriendRequestsRepositoryImpl(
    private val friendRepository: FriendRepository
) : FriendRequestsRepository {
    private val friendSubject: EndlessManager<Friend> = PageListStore<uk.co.valroro.disciple.core.kernel.model.entity.Friend>()
    /**
     * This PublishSubject is handed out unchanged by observeRequestCount, so a subscriber sees
     * only the counts emitted after it subscribes.
     */
    private val countSubject = b_2.create<Int>()

    /**
     * Emits Right with the Friend built from the response DTO, or Left with FriendMapper's
     * ApiError for this id. A thrown error is first wrapped by mapSendError, so it ends up as that
     * same Left.
     */
    override fun sendFriendRequest(id: Long): m_2<Either<ApiError, Friend>> {
        return friendRepository
            .sendFriendRequest(FriendMapper.toSendRequestParams(id))
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapSendError)
            .map({ either -> mapSendResult(id, either) })
    }

    private fun mapDeclineError(throwable: Throwable): Either<BasicError, e0_2> {
        return Either.Left(throwable.toBasicError())
    }

    private fun mapSendResult(
        userId: Long,
        either: Either<BasicError, RequestResponseDto>
    ): Either<ApiError, Friend> {
        // Only one side of the Either is non-null, so when the DTO is absent the left error has to
        // exist. requireNotNull throws if toFriendFromResponse returns null.
        val dto = either.rightOrNull()
        return if (dto == null) {
            val error = requireNotNull(either.leftOrNull())
            Either.Left(FriendMapper.toRequestFailure(userId, error))
        } else {
            Either.Right(requireNotNull(FriendMapper.toFriendFromResponse(dto)))
        }
    }

    private fun mapSendError(throwable: Throwable): Either<BasicError, RequestResponseDto> {
        return Either.Left(throwable.toBasicError())
    }

    override fun cancelFriendRequest(id: Long): m_2<Either<ApiError, Long>> {
        return friendRepository
            .cancelFriendRequest(id)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapCancelError)
            .map({ either -> mapCancelResult(id, either) })
    }

    override fun acceptFriendRequest(id: Long): m_2<Either<BasicError, Long>> {
        return friendRepository
            .acceptFriendRequest(id)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapAcceptError)
            .map({ either -> mapAcceptResult(id, either) })
    }

    private fun mapAcceptError(throwable: Throwable): Either<BasicError, e0_2> {
        return Either.Left(throwable.toBasicError())
    }

    /**
     * flatMap keeps a Left unchanged and replaces any Right body with the request id; for id 42,
     * Right(body) becomes Right(42).
     */
    private fun mapAcceptResult(id: Long, either: Either<BasicError, e0_2>): Either<BasicError, Long> {
        return either.flatMap { Either.Right(id) }
    }

    /**
     * Reshapes the result the same way as mapAcceptResult, here for the ignore call behind
     * declineFriendRequest.
     */
    private fun mapDeclineResult(id: Long, either: Either<BasicError, e0_2>): Either<BasicError, Long> {
        return either.flatMap { Either.Right(id) }
    }

    /**
     * Declining is carried out through FriendRepository.ignoreFriendRequest.
     */
    override fun declineFriendRequest(id: Long): m_2<Either<BasicError, Long>> {
        return friendRepository
            .ignoreFriendRequest(id)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapDeclineError)
            .map({ either -> mapDeclineResult(id, either) })
    }

    override fun observeRequestCount(): d_2<Int> =
        countSubject

    override fun followUser(userId: String): m_2<Either<BasicError, String>> {
        return friendRepository.followUser(userId)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapFollowError)
            .map({ either -> mapFollowResult(userId, either) })
    }

    private fun mapFollowError(it: Throwable): Either<BasicError, t_2<e0_2>> {
        return Either.Left(it.toBasicError())
    }

    private fun mapFollowResult(
        id: String,
        either: Either<BasicError, t_2<e0_2>>
    ): Either<BasicError, String> {
        return either.flatMap { Either.Right(id) }
    }

    override fun unfollowUser(userId: String): m_2<Either<BasicError, String>> {
        return friendRepository.unfollowUser(userId)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapUnfollowError)
            .map({ mapUnfollowResult(userId, it) })
    }

    private fun mapUnfollowError(it: Throwable): Either<BasicError, t_2<e0_2>> {
        return Either.Left(it.toBasicError())
    }

    private fun mapUnfollowResult(
        id: String,
        either: Either<BasicError, t_2<e0_2>>
    ): Either<BasicError, String> {
        return either.flatMap { Either.Right(id) }
    }

    /**
     * Blocking is carried out through FriendRepository.ignoreUser. The success value is the userId
     * that was passed in, not the response string.
     */
    override fun blockUser(userId: String): m_2<Either<ApiError, String>> {
        return friendRepository
            .ignoreUser(userId)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapBlockError)
            .map({ either -> mapBlockResult(userId, either) })
    }

    private fun mapBlockError(e: Throwable): Either<BasicError, String> {
        return Either.Left(e.toBasicError())
    }

    private fun mapBlockResult(id: String, either: Either<BasicError, String>): Either<ApiError, String> {
        val result = either.rightOrNull()
        val error = either.leftOrNull()
        return if (result == null) {
            val failure = requireNotNull(error)
            // id.toLong() throws NumberFormatException for a non-numeric id such as "abc". Because
            // this runs inside map, the stream errors instead of emitting Left.
            Either.Left(FriendMapper.toRequestFailure(id.toLong(), failure))
        } else {
            Either.Right(id)
        }
    }

    /**
     * Uses the mapUnblock helpers, which handle the response exactly as the follow and unfollow
     * paths do.
     */
    override fun unfriendUser(userId: String): m_2<Either<BasicError, String>> {
        return friendRepository.unfriendUser(userId)
            .observeOn(a_2.io())
            .subscribeOn(a_2.io())
            .onErrorReturn(this::mapUnblockError)
            .map({ either -> mapUnblockResult(userId, either) })
    }

    private fun mapUnblockError(it: Throwable): Either<BasicError, t_2<e0_2>> {
        return Either.Left(it.toBasicError())
    }

    private fun mapUnblockResult(
        id: String,
        either: Either<BasicError, t_2<e0_2>>
    ): Either<BasicError, String> {
        return either.flatMap { Either.Right(id) }
    }

    /**
     * Returns the repository's Completable with no scheduler or error mapping, so failures reach
     * the subscriber as stream errors.
     */
    override fun sendRequest(request: ReportUserRequest): io.reactivex.Completable {
        return friendRepository.reportUser(request)
    }

    /**
     * Any present Right counts as success and yields the cancelled id. Otherwise the Left
     * BasicError is mapped to an ApiError for that id.
     */
    private fun mapCancelResult(id: Long, either: Either<BasicError, t_2<e0_2>>): Either<ApiError, Long> {
        val resultB = either.rightOrNull()
        val resultA = either.leftOrNull()
        return if (resultB != null) Either.Right(id) else Either
            .Left(FriendMapper.toRequestFailure(id, requireNotNull(resultA)))
    }

    private fun mapCancelError(it: Throwable): Either<BasicError, t_2<e0_2>> {
        return Either.Left(it.toBasicError())
    }
}
