/*
 * Adapts the Retrofit friends endpoints to FriendsService. Each call is forwarded unchanged and
 * its Observable is passed through toEither, so callers receive Either values with a BasicError on
 * the left and a FriendsDto on the right.
 */
package friendsapi

import app.result.toEither
import core.either.Either
import friends3.FriendsService
import io.reactivex.Observable
import uk.co.valroro.disciple.backend.service.friendsandfollowings.FriendsAndFollowingsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendsDto

class FriendsAndFollowingsServiceImpl(private val retrofit: FriendsAndFollowingsServiceRetrofit) : FriendsService {

    override fun getFollowedUsers(userId: Long): Observable<Either<BasicError, FriendsDto>> =
        retrofit.getFollowedUsers(userId).toEither()

    override fun getFollowingUsers(userId: Long): Observable<Either<BasicError, FriendsDto>> =
        retrofit.getFollowingUsers(userId).toEither()

    /**
     * Paging takes the whole next-page url string, not a user id.
     */
    override fun nextPage(nextPageUrl: String): Observable<Either<BasicError, FriendsDto>> =
        retrofit.nextPage(nextPageUrl).toEither()
}
