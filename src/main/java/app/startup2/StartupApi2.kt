/*
 * Declares a source of startup information, delivered as an observable stream of either a
 * BasicError or a StartupResponseDto.
 */
package app.startup2

import io.reactivex.Observable as AsyncResult
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.startup.dto.StartupResponseDto

interface StartupApi2 {
    fun retrieveStartupInformation(): AsyncResult<Either<BasicError, StartupResponseDto>>
}
