/*
 * Accepts a query that looks like a web URL and derives a messaging channel name from its MD5
 * hash. It then subscribes to that channel and waits for a preview card. Channel messages flow
 * into onPubnubMessage, which parses the first matching one into CardPreviewResponse, pushes it to
 * cardLoadedSubject and unsubscribes. subscribeToChannel must run before any message can match,
 * and callers receive results through onCardLoaded.
 */
package uk.co.valroro.disciple.core.repository.rallavik

import android.util.Log
import android.util.Patterns
import io.reactivex.Observable as m_2
import com.google.gson.Gson
import core.either.Either
import core.either.toLeft
import app.messaging2.MessagingService
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.app.AppRepository
import uk.co.valroro.disciple.core.service.rallavik.RallavikService
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

class PreviewCardRepositoryImpl2(
        private val gson: Gson,
        private val appRepository: AppRepository,
        private val messagingService: MessagingService,
        private val rallavikService: RallavikService
) : PreviewCardRepository2 {

    companion object {
        private const val HTTP_PROTOCOL = "http://"
        private const val HTTPS_PROTOCOL = "https://"
        const val TAG = "PreviewCardRepository"
    }

    /**
     * Messages from any other channel are ignored, and unsubscribe does nothing while this is
     * null.
     */
    private var subscribedChannelName: String? = null
    private var bag = CompositeDisposable()
    /**
     * A PublishSubject delivers a card only to observers subscribed when it arrives, so earlier
     * cards are not replayed.
     */
    private val cardLoadedSubject: PublishSubject<CardPreviewResponse> = PublishSubject.create()

    override fun getLinkPreview(url: String): m_2<Either<BasicError, String>> {
        // The service result is discarded: any success emits Right with the requested url, and any
        // error becomes Left through toLeft.
        val response = rallavikService.getLinkPreview(url).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map<Either<BasicError, String>> { Either.Right(url) }
                .onErrorReturn { it.toLeft() }
        return response
    }

    override fun onPubnubMessage(channel: String, msg: String) {
        Log.e(TAG, "preview 2 on message $channel $msg")
        if (channel == subscribedChannelName) {
            val response = gson.fromJson(msg, CardPreviewResponse::class.java)
            cardLoadedSubject.onNext(response)
            // Dropping the subscription after the first matching message means each
            // subscribeToChannel call yields at most one card.
            unsubscribe()
        }
    }

    override fun subscribeToChannel(requestedQuery: String): String? {
        var query = requestedQuery
        // Queries with no web URL, or with an email address, return null without subscribing.
        if (Patterns.WEB_URL.matcher(query).find() && !Patterns.EMAIL_ADDRESS.matcher(query).find()) {
            val lowerQ = query.lowercase(Locale.getDefault())
            if (!lowerQ.startsWith("http://") && !lowerQ.startsWith("https://")) {
                query = HTTP_PROTOCOL + query
            }
            val digest: MessageDigest?
            try {
                digest = MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                return null
            }

            if (digest == null) {
                System.err.println("Unable to generate an MD5 hash!")
                return null
            }
            // The channel name is derived from the MD5 hash of the requested URL
            digest.update(StandardCharsets.UTF_8.encode(query))
            // Signum 1 keeps the number positive, and %032x zero-pads it, so the hash is always 32
            // hex digits.
            val hash = String.format("%032x", BigInteger(1, digest.digest()))
            subscribedChannelName = appRepository.appPubNub().pubnubPrefix + "external_link_requests." + hash
            messagingService.subscribeToChannel(subscribedChannelName!!)
            Log.e(TAG, "preview card channel subscribed $subscribedChannelName")
            // Every channel message is passed on as a channel/payload pair, and onPubnubMessage
            // does the filtering.
            bag.add(messagingService.getCurrentChannelState()
                .subscribe { m -> onPubnubMessage(m.first, m.second) })
            return query
        }
        return null
    }

    override fun unsubscribe() {
        Log.e(TAG, "unsubscribe from preview channel")
        val subscribedChannelName = this.subscribedChannelName
        if (subscribedChannelName != null) {
            messagingService.unsubscribeFromChannel(subscribedChannelName)
            // Clearing disposes the channel-state subscription, and a fresh bag is then assigned.
            bag.clear()
            bag = CompositeDisposable()
        }
    }

    override fun onCardLoaded(): m_2<CardPreviewResponse> {
        return cardLoadedSubject
    }
}
