/*
 * Adapts the Retrofit startup call to StartupApi2 by wrapping each response in Either.Right. A
 * stream error is turned into an Either.Left item.
 */
package app.startup

import app.startup2.StartupApi2
import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.backend.service.startup.StartupServiceRetrofit
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.startup.dto.StartupResponseDto

/**
 * Retrofit implementation of [StartupApi2]
 */
class RetrofitStartupRepository(
    private val retrofit: StartupServiceRetrofit
) : StartupApi2 {
    /**
     * Returns observable with startup information, or an error if the request fails
     *
     * @return the observable to subscribe on
     */
    override fun retrieveStartupInformation(): m_2<Either<BasicError, StartupResponseDto>> =
            retrofit.retrieveStartupInformation()
                    .map { dto -> (toSuccess(dto)) }
                    .onErrorReturn { (toError(it)) }

    private fun toSuccess(dto: StartupResponseDto): Either<BasicError, StartupResponseDto> {
        return Either.Right(dto)
    }

    private fun toError(throwable: Throwable): Either<BasicError, StartupResponseDto> {
        // The error code is -1, and the message is the throwable's localized message, or an empty
        // string when that is null. The throwable is kept alongside. onErrorReturn then emits this
        // as a normal item and completes.
        return Either.Left(BasicError(-1, throwable.localizedMessage
                ?: "", throwable))

    }
}
