/*
 * Adapts FriendAccountService to FriendAccountRepository on the io scheduler. A Right response has
 * its user mapped to a Friend, and a Left response passes through unchanged. Exceptions thrown in
 * the stream, including a failed mapping, become a Left built by toBasicError.
 */
package app.friend

import io.reactivex.schedulers.Schedulers as Schedulers2
import core.either.Either
import core.either.rightOrNull
import core.either.toBasicError
import friendaccount.FriendAccountService
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendaccount.dto.FriendResponseDto
import app.friends3.FriendMapper

class FriendAccountRepositoryImpl(val friendAccountService: FriendAccountService) : FriendAccountRepository {

    override fun getFriendAccount(userId: String): Observable<Either<BasicError, Friend>> {
        // onErrorReturn comes after map, so it catches exceptions thrown inside toFriendResult as
        // well as errors from the service.
        return friendAccountService.getFriendAccount(userId)
                .observeOn(Schedulers2.io())
                .subscribeOn(Schedulers2.io())
                .map(this::toFriendResult)
                .onErrorReturn(this::toErrorResult)
    }

    /**
     * A Left response is passed through with its own error; a failed mapping makes the !! throw,
     * and that exception is then turned into a Left by onErrorReturn in getFriendAccount.
     */
    @Suppress("UNCHECKED_CAST")
    private fun toFriendResult(response: Either<BasicError, FriendResponseDto>): Either<BasicError, Friend> {
        val friendResponseDto = response.rightOrNull()
                ?: return response as Either<BasicError, Friend>
        val friend = FriendMapper.toFriend(friendResponseDto.user)!!

        return Either.Right(friend)
    }

    private fun toErrorResult(exception: Throwable): Either<BasicError, Friend> {
        // onErrorReturn emits this single Left and then completes the stream.
        return Either.Left(exception.toBasicError())
    }
}
