/*
 * Declares how to load one friend by user id as a stream of error-or-friend results.
 */
package app.friend

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface FriendAccountRepository {

    fun getFriendAccount(userId: String): Observable<Either<BasicError, Friend>>
}
