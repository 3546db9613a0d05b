/*
 * Declares the friend and follow operations on other users and on friend requests. Every method
 * except reportUser returns an Observable of an Either whose left side is a BasicError, while
 * reportUser returns a Completable that carries no value.
 */
package friends2

import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2
import core.either.Either
import okhttp3.ResponseBody as e0_2
import retrofit2.Response as t_2
import friendrequest.ReportUserRequest
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendrequests.dto.RequestResponseDto
import uk.co.valroro.disciple.core.service.friendrequests.dto.SendRequestParamsDto

interface FriendRepository {
    fun followUser(userId: String): m_2<Either<BasicError, t_2<e0_2>>>
    fun ignoreUser(userId: String): m_2<Either<BasicError, String>>
    fun unfriendUser(userId: String): m_2<Either<BasicError, t_2<e0_2>>>
    /**
     * Cancelling a request takes a numeric id, while the calls on a user take the user id as a
     * String.
     */
    fun cancelFriendRequest(id: Long): m_2<Either<BasicError, t_2<e0_2>>>
    fun reportUser(request: ReportUserRequest): b_2

    /**
     * Accepting and ignoring a request yield the raw response body. The user-level calls above
     * yield the whole Retrofit Response, and sendFriendRequest yields a parsed RequestResponseDto.
     */
    fun acceptFriendRequest(id: Long): m_2<Either<BasicError, e0_2>>
    fun ignoreFriendRequest(id: Long): m_2<Either<BasicError, e0_2>>
    fun sendFriendRequest(sendRequestParamsDto: SendRequestParamsDto): m_2<Either<BasicError, RequestResponseDto>>

    fun unfollowUser(userId: String): m_2<Either<BasicError, t_2<e0_2>>>
}
