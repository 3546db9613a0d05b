/*
 * Fetches the PubNub publish key from StartupService and keeps the last successful key in memory.
 * getPubNubPublishKey must emit a Right before getPublishKey returns anything other than null.
 */
package pubnub

import io.reactivex.schedulers.Schedulers as Schedulers2
import core.either.Either
import core.either.rightOrNull
import io.reactivex.Observable
import startup2.StartupService
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.pubnub.dto.PubnubKeyResponseDto
import pubnubkey.PublishKey

class PubnubKeyRepository(private val startupService: StartupService) : PubnubKeyProvider {

    /**
     * Written on an io thread by onKeyResponse and read by getPublishKey.
     */
    private var cachedKey: PublishKey? = null

    override fun getPubNubPublishKey(): Observable<Either<BasicError, PublishKey>> {
        // Both subscription and mapping run on the io scheduler; after onErrorReturn emits its
        // Left the stream completes.
        return startupService.getPubNubPublishKey()
                .subscribeOn(Schedulers2.io())
                .observeOn(Schedulers2.io())
                .map { onKeyResponse(it) }
                .onErrorReturn { onKeyError(it) }
    }

    // A non-right response fails here and is turned into a Left by onErrorReturn
    private fun onKeyResponse(response: Either<BasicError, PubnubKeyResponseDto>): Either<BasicError, PublishKey> {
        val dto = response.rightOrNull()!!
        val publishKey = PubnubKeyMapper.map(dto)
        cachedKey = publishKey

        return Either.Right(publishKey)
    }

    /**
     * The throwable is dropped, so callers see only an empty BasicError.
     */
    private fun onKeyError(error: Throwable): Either<BasicError, PublishKey> {
        return Either.Left(BasicError())
    }

    override fun getPublishKey(): String? = cachedKey?.publishKey
}
