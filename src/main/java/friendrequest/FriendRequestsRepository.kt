/*
 * Declares friend-related operations as RxJava streams in which each call emits an Either. The
 * left side carries an error, and the right side carries the resulting Friend or the id or user id
 * that was acted on. The request count is exposed as a Subject, and reporting a user returns a
 * Completable.
 */
package friendrequest

import app.apierror.ApiError

import io.reactivex.Completable as b_2
import io.reactivex.Observable as m_2

import io.reactivex.subjects.Subject as d_2

import core.either.Either

import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface FriendRequestsRepository {
    fun sendFriendRequest(id: Long): m_2<Either<ApiError, Friend>>
    fun cancelFriendRequest(id: Long): m_2<Either<ApiError, Long>>
    fun acceptFriendRequest(id: Long): m_2<Either<BasicError, Long>>
    fun declineFriendRequest(id: Long): m_2<Either<BasicError, Long>>

    fun observeRequestCount(): d_2<Int>

    fun followUser(userId: String): m_2<Either<BasicError, String>>
    fun unfollowUser(userId: String): m_2<Either<BasicError, String>>

    fun blockUser(userId: String): m_2<Either<ApiError, String>>
    fun unfriendUser(userId: String): m_2<Either<BasicError, String>>

    fun sendRequest(request: ReportUserRequest): b_2
}
