/*
 * Declares a lookup of a friend's account by id that emits either a BasicError or the response
 * DTO.
 */
package friendaccount

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendaccount.dto.FriendResponseDto

public interface FriendAccountService {
    public fun getFriendAccount(friendId: String):
    m_2<Either<BasicError, FriendResponseDto>>
}
