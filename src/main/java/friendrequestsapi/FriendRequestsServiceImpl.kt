/*
 * Maps the FriendRepository calls onto the friend-request Retrofit endpoints, one call each, and
 * converts most results to Either streams through toEither. reportUser is the exception: it
 * returns the Retrofit Completable unchanged, so its failure arrives as an error signal rather
 * than as a Left.
 */
package friendrequestsapi

import app.result.toEither
import core.either.Either
import friendrequest.ReportUserRequest
import friends2.FriendRepository
import io.reactivex.Completable
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.friendsendrequest.FriendRequestsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto

/**
 * FriendRepository over the friend-request endpoints. The POST endpoints that take no data get an
 * empty body, as the other services send.
 */
class FriendRequestsServiceImpl(private val retrofit: FriendRequestsServiceRetrofit) : FriendRepository {

    override fun followUser(userId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.followUser(userId, "").toEither()

    /**
     * The response is discarded and replaced by the user id, so subscribers learn which user was
     * ignored; e.g. ignoring "u1" emits "u1" on success.
     */
    override fun ignoreUser(userId: String): Observable<Either<BasicError, String>> =
        retrofit.ignoreUser(userId, "").map { userId }.toEither()

    override fun unfriendUser(userId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.unFriendUser(userId).toEither()

    /**
     * Requests are addressed by numeric id, users by string id.
     */
    override fun cancelFriendRequest(id: Long): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.cancelFriendRequest(id).toEither()

    /**
     * The user id is read from the request and passed separately from it.
     */
    override fun reportUser(request: ReportUserRequest): Completable =
        retrofit.reportUser(request.userId, request)

    /**
     * Accept and ignore give only the body, unlike follow and unfollow, which keep the full
     * Response with its status code.
     */
    override fun acceptFriendRequest(id: Long): Observable<Either<BasicError, ResponseBody>> =
        retrofit.acceptFriendRequest(id, "").toEither()

    override fun ignoreFriendRequest(id: Long): Observable<Either<BasicError, ResponseBody>> =
        retrofit.ignoreFriendRequest(id, "").toEither()

    override fun sendFriendRequest(sendRequestParamsDto: SendRequestParamsDto): Observable<Either<BasicError, RequestResponseDto>> =
        retrofit.sendFriendRequest(sendRequestParamsDto).toEither()

    override fun unfollowUser(userId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.unfollowUser(userId).toEither()
}
