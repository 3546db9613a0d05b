/*
 * Adapts the injected retrofit service to FriendAccountService by turning each stream into one
 * that carries failures as values. Each emitted response is wrapped in Either.Right, and any error
 * is turned into a single Either.Left.
 */
package app.friendaccount

import io.reactivex.Observable as m_2
import core.either.Either
import friendaccount.FriendAccountService
import uk.co.valroro.disciple.backend.service.friendaccount.FriendAccountServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.friendaccount.dto.FriendResponseDto

class RetrofitFriendAccountRepository(
        val retrofit: FriendAccountServiceRetrofit
) : FriendAccountService {
  override fun getFriendAccount(userId: String): m_2<Either<BasicError, FriendResponseDto>> {
    // onErrorReturn sits after map, so it also catches a throw from mapSuccess; after emitting the
    // Left item the stream completes instead of signalling onError.
    return retrofit.getFriendAccount(userId).map { mapSuccess(it) }
            .onErrorReturn { mapError(it) }
  }

  private fun mapSuccess(it: FriendResponseDto): Either<BasicError, FriendResponseDto> {
    return Either.Right(it)
  }

  private fun mapError(throwable: Throwable): Either<BasicError, FriendResponseDto> {
    // The code is fixed at -1 for every throwable, a null localizedMessage becomes an empty
    // string, and the throwable itself is kept.
    val error = BasicError(
            -1,
            throwable.localizedMessage ?: "",
            throwable
    )
    return Either.Left(error)
  }
}
