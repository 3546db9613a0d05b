/*
 * Channel messaging used by LiveStreamManager to subscribe, unsubscribe, publish, count the users
 * present with hereNow, and receive incoming messages as (channel, message) pairs.
 */
package app.messaging2

import io.reactivex.Observable as m_2
import core.either.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface MessagingService {
    fun subscribeToChannel(channelName: String)
    fun unsubscribeFromChannel(channelName: String)
    fun publish(channelName: String, message: Any)
    fun hereNow(channelName: String): m_2<Either<BasicError, Int>>
    fun unsubscribeAll()
    fun getCurrentChannelState(): m_2<Pair<String, String>>
}
