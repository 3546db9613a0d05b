/*
 * Wraps a single PubNub client behind the MessagingService interface for publishing, subscribing
 * and occupancy queries. The client is created lazily through the factory, and every public
 * operation calls ensurePubNub first. When the factory yields null, those operations do nothing.
 * One shared listener is attached to each new client and turns subscribe and unsubscribe status
 * events and incoming messages into emissions on the subjects. hereNow answers through a per-call
 * subject that the asynchronous PubNub callback completes with either an error or a count.
 */
package app.messaging

import android.content.Context
import android.util.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import app.messaging2.MessagingService
import com.google.gson.Gson
import com.pubnub.api.PubNub
import com.pubnub.api.PubNubException
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.enums.PNOperationType
import com.pubnub.api.models.consumer.PNPublishResult
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.presence.PNHereNowResult
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult
import com.pubnub.api.models.consumer.pubsub.PNSignalResult
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult
import com.pubnub.api.models.consumer.pubsub.objects.PNMembershipResult
import com.pubnub.api.models.consumer.pubsub.objects.PNSpaceResult
import com.pubnub.api.models.consumer.pubsub.objects.PNUserResult
import core.either.Either
import core.either.asBasicError
import core.either.toLeft
import app.logging2.LogHub
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers as Schedulers2
import io.reactivex.subjects.PublishSubject as Subject
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

class PubNubMessagingService(
    private val context: Context,
    private val gson: Gson,
    private val pubnubFactory: PubNubFactory
) : MessagingService {

    /**
     * Stays null until the factory returns a client; unsubscribeAll resets it to null to force a
     * new one.
     */
    private var pubnub: PubNub? = null

    /**
     * PublishSubject keeps nothing, so subscribers to getCurrentChannelState see only messages
     * that arrive after they subscribe.
     */
    private val messageSubject: Subject<kotlin.Pair<String, String>> = Subject.create()
    private val subscribedSubject: Subject<String> = Subject.create()
    private val unsubscribedSubject: Subject<String> = Subject.create()

    /**
     * Fire-and-forget: PubNub runs the publish asynchronously and hands its result to
     * onPublishResult.
     */
    override fun publish(channel: String, message: Any) {
        ensurePubNub()

        pubnub?.let {
            Log.e(TAG, "publish messages channel=$channel message=$message")
            it.publish()
                    .channel(channel).message(message)
                    .async { result, status -> onPublishResult(result, status) }
        }
    }

    // Recreates the PubNub client and subscribes again to the channels it was subscribed to.
    override fun unsubscribeAll() {
        Log.e(TAG, "REINIT service")

        // The channel list is read before the client is destroyed, because the new client starts
        // with none.
        val channels = getSubscribedChannels()
        // The shared listener is detached first, so the destroyed client keeps no reference to it.
        pubnub?.removeListener(listener)
        pubnub?.destroy()
        pubnub = null
        ensurePubNub()

        pubnub?.let { pn ->
            channels.forEach { pn.subscribe().channels(listOf(it)).withPresence().execute() }
        }
    }

    override fun hereNow(channel: String): Observable<Either<BasicError, Int>> {
        LogHub.instance.logWarning(TAG, channel)

        // A fresh subject per call, so each caller sees only the result of its own query; it keeps the
        // result for the caller, who subscribes on the io scheduler and may come after the answer.
        val subject = io.reactivex.subjects.ReplaySubject.create<Either<BasicError, Int>>()

        // With no client the subject never receives a value, so the returned observable stays
        // silent.
        ensurePubNub()

        pubnub?.let { pn ->
            pn.hereNow()
                    .channels(listOf(channel))
                    .async { result, status -> onOccupancyResult(channel, subject, result, status) }
        }

        return subject
                .subscribeOn(Schedulers2.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    override fun subscribeToChannel(channel: String) {
        ensurePubNub()

        pubnub?.let { pn ->
            Log.e(TAG, "messaging service subscribe to channel=$channel")

            // Skipping known channels avoids sending a duplicate subscribe request.
            if (pn.subscribedChannels.contains(channel)) {
                return
            }

            pn.subscribe().channels(listOf(channel)).withPresence().execute()
        }
    }

    override fun unsubscribeFromChannel(channel: String) {
        ensurePubNub()

        pubnub?.let { pn ->
            if (!pn.subscribedChannels.contains(channel)) {
                return
            }

            Log.e(TAG, "messaging service unsubscribe from channel=$channel")
            pn.unsubscribe().channels(listOf(channel)).execute()
        }
    }

    override fun getCurrentChannelState(): Observable<kotlin.Pair<String, String>> {
        return messageSubject
    }

    /**
     * A status event emits one value per affected channel on the matching subject. A message is
     * forwarded as a pair of its channel and its payload's toString().
     */
    private val listener = object : SubscribeCallback() {
        override fun status(pubnub: PubNub, pnStatus: PNStatus) {
            when (pnStatus.operation) {
                PNOperationType.PNSubscribeOperation -> {
                    Log.e(TAG, "SUBSCRIBED to: " + pnStatus.affectedChannels)
                    pnStatus.affectedChannels?.forEach { subscribedSubject.onNext(it) }
                }
                PNOperationType.PNUnsubscribeOperation -> {
                    Log.e(TAG, "UNSUBSCRIBED from: " + pnStatus.affectedChannels)
                    pnStatus.affectedChannels?.forEach { unsubscribedSubject.onNext(it) }
                }
                else -> "UNSUPPORTED: " + pnStatus.operation
            }
        }

        override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
            Log.e(TAG, "message " + pnMessageResult.channel)
            messageSubject.onNext(kotlin.Pair(pnMessageResult.channel, pnMessageResult.message.toString()))
        }

        override fun presence(pubnub: PubNub, pnPresenceEventResult: PNPresenceEventResult) {
        }

        override fun space(pubnub: PubNub, pnSpaceResult: PNSpaceResult) {
            "space $pnSpaceResult"
        }

        override fun membership(pubnub: PubNub, pnMembershipResult: PNMembershipResult) {
            "membership $pnMembershipResult"
        }

        override fun messageAction(pubnub: PubNub, pnMessageActionResult: PNMessageActionResult) {
            "messageAction $pnMessageActionResult"
        }

        override fun user(pubnub: PubNub, pnUserResult: PNUserResult) {
            "user $pnUserResult"
        }

        override fun signal(pubnub: PubNub, pnSignalResult: PNSignalResult) {
            "Signal $pnSignalResult"
        }
    }

    /**
     * This init block must stay below the listener property. Kotlin runs initializers in textual
     * order, and placing it earlier would register a listener that is still null.
     */
    init {
        ensurePubNub()
    }

    /**
     * Safe to call repeatedly; it only creates and wires a client when none exists, and after a
     * null from the factory it retries on the next call.
     */
    fun ensurePubNub() {
        if (pubnub == null) {
            Log.e(TAG, "PUBUNB NOT INITIALIZED !")

            pubnub = pubnubFactory.createPubNub()

            pubnub?.let { pn ->
                Log.e(TAG, "PUBUNB CREATED !")

                Log.e(TAG, "addinng pubnub subscriber pubnub=$pubnub $listener")
                pn.addListener(listener)

                Log.e(TAG, "pubnub subscriber added")
            }
        }
    }

    /**
     * Returns an empty list when the factory could not supply a client.
     */
    fun getSubscribedChannels(): List<String> {
        ensurePubNub()
        return pubnub?.subscribedChannels ?: emptyList()
    }

    /**
     * Errors are checked in order: error information text, then the throwable, then a generic
     * message. Codes are -1 unless a PubNubException supplies one.
     */
    private fun onOccupancyResult(channel: String, subject: io.reactivex.subjects.Subject<Either<BasicError, Int>>, result: PNHereNowResult?, status: PNStatus) {
        LogHub.instance.logWarning(TAG, result.toString() + " --- " + status)

        // Read only for the log line below; the success branch looks it up again.
        val occupancy = result?.channels?.get(channel)?.occupancy

        LogHub.instance.logWarning(TAG, "Occupancy $channel - $occupancy")

        if (status.isError()) {
            val information = status.getErrorData()?.information

            val exception = status.getErrorData()?.throwable

            if (information != null) {
                subject.onNext(Either.Left(BasicError(-1, information)))

            } else if (exception != null) {
                if (exception is PubNubException) {
                    subject.onNext(Either.Left(exception.toBasicError()))
                } else {
                    subject.onNext(exception.toLeft())
                }

            } else {
                subject.onNext(Either.Left(BasicError(-1, "Unknown error while checking occupancy")))
            }
        } else {
            // A result that does not list the channel yields Right(0), not an error.
            subject.onNext(Either.Right(result?.channels?.get(channel)?.occupancy ?: 0))
        }
    }

    /**
     * For example, pubnubError code 7 with message m gives BasicError(7, "PubNub Error 7 : m").
     * Without pubnubError, errormsg is used with code -1, and only when both are null does it fall
     * back to asBasicError.
     */
    fun PubNubException.toBasicError(): BasicError = when {
        pubnubError != null -> BasicError(pubnubError.errorCode, "PubNub Error ${pubnubError.errorCode} : ${pubnubError.message}")
        errormsg != null -> BasicError(-1, errormsg)
        else -> asBasicError()
    }

    companion object {
        private const val TAG = "MessaagingPubnub2"

        private fun onPublishResult(result: PNPublishResult?, status: PNStatus) {
            "Publish: $result"
        }
    }
}
