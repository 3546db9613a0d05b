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
 * FriendRepository over the friend-request endpoints. The interface's names are the ones
 * friendrequest.FriendRequestsRepositoryImpl calls for each action: getUserById accepts a request,
 * getUserProfile ignores it, getFriends follows a user, getFriendRequestStatus ignores (blocks) a
 * user, getFollowers ends a friendship, observeFriendRequests reports a user. The POST endpoints
 * that take no data get an empty body, as the other services send.
 */
class FriendRequestsServiceImpl(private val retrofit: FriendRequestsServiceRetrofit) : FriendRepository {

    override fun getFriends(userId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.followUser(userId, "").toEither()

    override fun getFriendRequestStatus(userId: String): Observable<Either<BasicError, String>> =
        retrofit.ignoreUser(userId, "").map { userId }.toEither()

    override fun getFollowers(userId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.unFriendUser(userId).toEither()

    override fun cancelFriendRequest(id: Long): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.cancelFriendRequest(id).toEither()

    override fun observeFriendRequests(postFactory: ReportUserRequest): Completable =
        retrofit.reportUser(postFactory.userId, postFactory)

    override fun getUserById(userId: Long): Observable<Either<BasicError, ResponseBody>> =
        retrofit.acceptFriendRequest(userId, "").toEither()

    override fun getUserProfile(userId: Long): Observable<Either<BasicError, ResponseBody>> =
        retrofit.ignoreFriendRequest(userId, "").toEither()

    override fun sendFriendRequest(sendRequestParamsDto: SendRequestParamsDto): Observable<Either<BasicError, RequestResponseDto>> =
        retrofit.sendFriendRequest(sendRequestParamsDto).toEither()

    override fun unfollowUser(userId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
        retrofit.unfollowUser(userId).toEither()
}
