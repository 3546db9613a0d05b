/*
 * Implements the billing service operations on top of the two subjects fed by
 * BillingClientWrapper: one holding the latest connected client, one carrying connection, purchase
 * and error events. The query, launch and acknowledge operations wait for a client whose state is
 * CONNECTED and run the Play Billing call, mostly wrapped in a Maybe. They map the result three
 * ways: ok succeeds; retryable publishes Disconnected for that client and completes empty, so the
 * operation waits for the next connected client; anything else becomes an error from the error
 * mapper. Some operations also merge in SetupError events so that a failed setup ends them with an
 * error.
 */
package app.billing

import android.app.Activity
import billing2.BillingErrorMapper
import com.android.billingclient.api.AcknowledgePurchaseParams as AcknowledgeParams
import com.android.billingclient.api.BillingFlowParams
import billing5.BillingClient as BillingService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import app.billing.BillingState as BillingEvent
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.Subject as EventEmitter
import io.reactivex.subjects.BehaviorSubject as ValueSubject

internal class BillingRepository(
    private val billingErrorFactory: BillingErrorMapper,
    private val billingClient: ValueSubject<BillingClient>,
    private val billingClientEvents: EventEmitter<BillingEvent>
) : BillingService {

    // Checks the feature's support on the connected client
    override fun isFeatureSupported(feature: String): Single<Boolean> =
        setupErrors<Boolean>()
            .mergeWith(connectedClient().map { it.isFeatureSupported(feature).isOk() })
            .take(1)
            .singleOrError()

    /**
     * For example, if the first connected client answers retryable, the inner Maybe completes
     * empty and the Disconnected event makes the wrapper connect a new client. firstOrError then
     * takes the list from that next client, unless a SetupError event ends the request with an
     * error first.
     */
    override fun querySkuDetails(skuDetailsParams: SkuDetailsParams): Single<List<SkuDetails>> =
        setupErrors<List<SkuDetails>>()
            .mergeWith(connectedClient().flatMapMaybe { requestSkuDetails(skuDetailsParams, it) })
            .firstOrError()

    /**
     * A long-lived stream rather than a single query: listener errors become stream errors, and
     * PurchasesUpdated events yield their lists. Because the event subject replays its latest
     * event, a new subscriber first sees the most recent one if it is of either kind.
     */
    override fun queryPurchases(): Observable<List<Purchase>> = billingClientEvents
        .filter(::isPurchaseUpdateEvent)
        .ofType(BillingEvent.PurchasesUpdateListenerError::class.java)
        .flatMap { Observable.error<List<Purchase>>(billingErrorFactory.mapBillingResult(it.billingResult)) }
        .mergeWith(
            billingClientEvents
                .filter(::isPurchasesUpdatedEvent)
                .ofType(BillingEvent.PurchasesUpdated::class.java)
                .map(::unwrapPurchases)
        )

    /**
     * Follows the same retry shape as querySkuDetails, using queryPurchasesAsync for the given
     * type.
     */
    override fun queryPurchasesByType(skuType: String): Single<List<Purchase>> =
        setupErrors<List<Purchase>>()
            .mergeWith(connectedClient().flatMapMaybe { requestPurchases(skuType, it) })
            .firstOrError()

    /**
     * Has no SetupError branch, so it keeps waiting until a client connects; firstElement turns
     * the first ok launch into completion, while a non-retryable failure fails the Completable.
     */
    override fun launchBillingFlow(
        activity: Activity,
        flowParams: BillingFlowParams
    ): Completable = connectedClient()
        .flatMapMaybe { startBillingFlow(activity, flowParams, it) }
        .firstElement()
        .ignoreElement()

    /**
     * Waits for a connected client and completes once an acknowledgement returns ok; a retryable
     * result waits for the next client, as the queries do.
     */
    override fun acknowledgePurchase(acknowledgePurchaseParams: AcknowledgeParams): Completable =
        connectedClient()
            .flatMapMaybe { requestAcknowledgement(acknowledgePurchaseParams, it) }
            .firstOrError()
            .ignoreElement()

    /**
     * Ends only the latest client's connection, and only if it is ready; the wrapper's
     * subscriptions are stopped by its own close.
     */
    override fun close() {
        billingClient.value?.takeIf(BillingClient::isReady)?.endConnection()
    }

    private fun isPurchaseUpdateEvent(state: BillingEvent) =
        state is BillingEvent.PurchasesUpdateListenerError

    private fun isPurchasesUpdatedEvent(state: BillingEvent) = state is BillingEvent.PurchasesUpdated

    private fun unwrapPurchases(state: BillingEvent.PurchasesUpdated) = state.purchases

    private fun requestPurchases(skuType: String, client: BillingClient): Maybe<List<Purchase>> =
        Maybe.create { queryPurchasesAsync(client, skuType, it) }

    /**
     * Turns each SetupError event into an error of the caller's element type so that it can merge
     * with a request; because the subject replays its latest event, a request made after a failed
     * setup fails at once.
     */
    private fun <T> setupErrors(): Observable<T> =
        billingClientEvents
            .filter(::isErrorEvent)
            .ofType(BillingEvent.SetupError::class.java)
            .flatMap { Observable.error<T>(billingErrorFactory.mapBillingResult(it.billingResult)) }

    private fun isErrorEvent(state: BillingEvent) = state is BillingEvent.SetupError

    /**
     * The subject replays its latest client, which may since have lost its connection, so the
     * filter passes it only while its state is CONNECTED; otherwise the request waits for the next
     * client.
     */
    private fun connectedClient(): Observable<BillingClient> = billingClient.filter(::isConnected)

    private fun isConnected(client: BillingClient): Boolean =
        client.connectionState == BillingClient.ConnectionState.CONNECTED

    private fun requestSkuDetails(skuDetailsParams: SkuDetailsParams, client: BillingClient): Maybe<List<SkuDetails>> =
        Maybe.create { querySkuDetailsAsync(client, skuDetailsParams, it) }

    private fun queryPurchasesAsync(
        client: BillingClient,
        skuType: String,
        emitter: MaybeEmitter<List<Purchase>>
    ) {
        client.queryPurchasesAsync(skuType) { result, purchases ->
            onPurchasesQueried(emitter, client, result, purchases)
        }
    }

    private fun querySkuDetailsAsync(
        client: BillingClient,
        skuDetailsParams: SkuDetailsParams,
        emitter: MaybeEmitter<List<SkuDetails>>
    ) {
        client.querySkuDetailsAsync(skuDetailsParams) { result, skuDetailsList ->
            onSkuDetailsQueried(emitter, client, result, skuDetailsList)
        }
    }

    private fun startBillingFlow(
        activity: Activity,
        flowParams: BillingFlowParams,
        client: BillingClient
    ): Maybe<BillingResult> {
        // launchBillingFlow returns its result directly, so no Maybe.create callback wrapper is
        // needed here.
        val result = client.launchBillingFlow(activity, flowParams)
        return when {
            result.isOk() -> Maybe.just(result)
            result.isRetryable() -> {
                // Publishing Disconnected makes the wrapper start a new client, and the empty
                // Maybe keeps the outer chain waiting for it.
                billingClientEvents.onNext(BillingEvent.Disconnected(client))
                Maybe.empty()
            }
            else -> Maybe.error(billingErrorFactory.mapBillingResult(result))
        }
    }

    private fun requestAcknowledgement(
        acknowledgePurchaseParams: AcknowledgeParams,
        client: BillingClient
    ): Maybe<BillingResult> = Maybe.create {
        runAcknowledge(client, acknowledgePurchaseParams, it)
    }

    private fun runAcknowledge(
        client: BillingClient,
        acknowledgePurchaseParams: AcknowledgeParams,
        emitter: MaybeEmitter<BillingResult>
    ) {
        client.acknowledgePurchase(acknowledgePurchaseParams) { result ->
            onConnectionResult(emitter, client, result)
        }
    }

    private fun onPurchasesQueried(
        emitter: MaybeEmitter<List<Purchase>>,
        client: BillingClient,
        result: BillingResult,
        purchases: List<Purchase>
    ) {
        // The callback can arrive after the subscriber has been disposed, for example once take or
        // first already has a value, and emitting is skipped then.
        if (emitter.isDisposed) return

        when {
            result.isOk() -> emitter.onSuccess(purchases)
            result.isRetryable() -> {
                billingClientEvents.onNext(BillingEvent.Disconnected(client))
                emitter.onComplete()
            }
            else -> emitter.onError(billingErrorFactory.mapBillingResult(result))
        }
    }

    private fun onSkuDetailsQueried(
        emitter: MaybeEmitter<List<SkuDetails>>,
        client: BillingClient,
        result: BillingResult,
        skuDetails: List<SkuDetails>?
    ) {
        if (emitter.isDisposed) return

        emitSkuDetails(client, emitter, result, skuDetails)
    }

    private fun emitSkuDetails(
        client: BillingClient,
        emitter: MaybeEmitter<List<SkuDetails>>,
        result: BillingResult,
        skuDetails: List<SkuDetails>?
    ) {
        when {
            result.isOk() -> {
                // An ok result with a null list is reported as a fatal error rather than as an
                // empty list.
                if (skuDetails == null) {
                    emitter.onError(
                        billingErrorFactory.createFatalError(
                            "querySkuDetailsAsync succeeds with OK, but returns null list. " +
                                "Looks like an invalid state on the Google Billing Client side."
                        )
                    )
                } else {
                    emitter.onSuccess(skuDetails)
                }
            }
            result.isRetryable() -> {
                // Publishing Disconnected makes the wrapper start a new client, and completing
                // empty keeps the outer request waiting for that client's answer.
                billingClientEvents.onNext(BillingEvent.Disconnected(client))
                emitter.onComplete()
            }
            else -> {
                emitter.onError(billingErrorFactory.mapBillingResult(result))
            }
        }
    }

    /**
     * Used by acknowledgement, with the same three-way mapping of ok, retryable and other results
     * as the queries.
     */
    private fun onConnectionResult(
        emitter: MaybeEmitter<BillingResult>,
        client: BillingClient,
        result: BillingResult
    ) {
        if (emitter.isDisposed) return

        when {
            result.isOk() -> emitter.onSuccess(result)
            result.isRetryable() -> {
                billingClientEvents.onNext(BillingEvent.Disconnected(client))
                emitter.onComplete()
            }
            else -> emitter.onError(billingErrorFactory.mapBillingResult(result))
        }
    }

    private fun BillingClient.isSubscriptionSupported(): Boolean {
        return isFeatureSupported("subscriptions").isOk()
    }
}
