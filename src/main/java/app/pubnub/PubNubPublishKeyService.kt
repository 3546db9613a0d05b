/*
 * Fetches the PubNub publish key through Retrofit as a StartupService. The response is wrapped in
 * Either.Right and any stream error becomes Either.Left, so subscribers receive failures as values
 * rather than through onError.
 */
package app.pubnub

import io.reactivex.Observable as m_2
import core.either.Either
import startup2.StartupService
import uk.co.valroro.disciple.backend.service.pubnub.PubNubServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

class PubNubPublishKeyService(

        private val retrofit: PubNubServiceRetrofit
) : StartupService {

    override fun getPubNubPublishKey(): m_2<Either<BasicError, PubnubKeyResponseDto>> =
            retrofit.getPubNubPublishKey()
                    .map { it.toSuccess() }
                    .onErrorReturn { it.toError() }

    companion object {
        private fun PubnubKeyResponseDto.toSuccess(): Either<BasicError, PubnubKeyResponseDto> =
                Either.Right(this)

        private fun Throwable.toError(): Either<BasicError, PubnubKeyResponseDto> =
                Either.Left(BasicError(-1, this.localizedMessage ?: "", this))
    }
}
