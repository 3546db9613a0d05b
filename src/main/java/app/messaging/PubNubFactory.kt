/*
 * Creates PubNub clients; returning null leaves the service without one.
 */
package app.messaging

import com.pubnub.api.PubNub

fun interface PubNubFactory {
    fun createPubNub(): PubNub?
}
