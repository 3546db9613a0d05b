/*
 * Declares reactive friend-list lookups that each emit an Either holding a BasicError or a
 * FriendsDto, and nextPage takes a next-page URL to fetch a further page.
 */
package friends3

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendsandfollowings.dto.FriendsDto

interface FriendsService {

    fun getFollowedUsers(userId: Long): Observable<Either<BasicError, FriendsDto>>

    fun getFollowingUsers(userId: Long): Observable<Either<BasicError, FriendsDto>>

    fun nextPage(nextPageUrl: String): Observable<Either<BasicError, FriendsDto>>
}
