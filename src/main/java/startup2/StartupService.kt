/*
 * Declares the startup call that streams the PubNub key response, with BasicError as the failure
 * side.
 */
package startup2

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto

interface StartupService {

    fun getPubNubPublishKey() : Observable<Either<BasicError, PubnubKeyResponseDto>>
}
