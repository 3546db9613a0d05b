/*
 * Supplies the PubNub publish key, either as an asynchronous result stream or as a plain string
 * that may be null.
 */
package pubnub

import core.either.Either
import io.reactivex.Observable
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import pubnubkey.PublishKey

interface PubnubKeyProvider {
    fun getPubNubPublishKey(): Observable<Either<BasicError, PublishKey>>
    fun getPublishKey(): String?
}
