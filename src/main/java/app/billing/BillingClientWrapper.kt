/*
 * Builds a billing service whose Play Billing client reconnects itself, driven by one event
 * subject. build sets up two subscriptions. On each Disconnected event, the first ends that
 * client's connection if it is ready and starts a fresh client; that client's setup listener
 * reports back Connected, Disconnected or SetupError. On each Connected event, the second pushes
 * the client into a second subject that holds the latest connected client. Purchase updates from
 * the started client go onto the same event subject, the repository returned by build reads both
 * subjects, and close clears the subscriptions that keep this loop running.
 */
package app.billing

import android.app.Application
import android.util.Log
import billing2.BillingErrorMapper
import com.android.billingclient.api.BillingClientStateListener as BillingSetupListener
import com.android.billingclient.api.PurchasesUpdatedListener
import billing5.BillingClient as BillingService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import app.billing.BillingState as BillingEvent
import com.android.billingclient.api.Purchase
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import kotlin.jvm.internal.Ref
import io.reactivex.subjects.Subject as EventEmitter
import io.reactivex.subjects.BehaviorSubject as ValueSubject

/**
 * The builder is taken as a function so that every call yields a new builder; the secondary
 * constructor supplies one backed by the application.
 */
internal class BillingClientWrapper(
    private val billingErrorFactory: BillingErrorMapper,
    private val billingClientBuilder: () -> BillingClient.Builder
) : BillingService.BillingClientFactory {
    /**
     * Each invoke returns a new builder with pending purchases enabled and a listener that
     * discards updates, so a client built straight from it reports no purchases; startConnection
     * replaces the listener before building.
     */
    private class BillingClientBuilderFactory(private val application: Application) :
        () -> BillingClient.Builder {
        override fun invoke(): BillingClient.Builder =
            BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(::ignoreUpdates) // no-op; startConnection sets a listener that reports updates

        private fun ignoreUpdates(@Suppress("UNUSED_PARAMETER") billingResult: BillingResult, purchases: List<Purchase>?) = Unit
    }

    /**
     * Holds the subscriptions made by build, and those from repeated build calls accumulate here;
     * once close clears them, Disconnected events no longer start new clients.
     */
    private val disposables = CompositeDisposable()

    constructor(
        application: Application,
        billingErrorFactory: BillingErrorMapper
    ) : this(billingErrorFactory, BillingClientBuilderFactory(application))

    override fun build(): BillingService {
        // Both are BehaviorSubjects, so a subscriber added later, such as one inside the
        // repository, first receives the latest event or client.
        val billingClientEvents = ValueSubject.create<BillingEvent>()
        val billingClient = ValueSubject.create<BillingClient>()

        // filter keeps Disconnected events and ofType casts them before the client is taken out of
        // each one.
        val disconnectedClients = billingClientEvents
            .filter(::isDisconnectedEvent)
            .ofType(BillingEvent.Disconnected::class.java)
            .map(::unwrapDisconnected)
        val connectedClients = billingClientEvents
            .filter(::isConnectedEvent)
            .ofType(BillingEvent.Connected::class.java)
            .map(::unwrapConnected)

        // Reconnect loop: when client A is reported Disconnected, A's connection is ended if it is
        // still ready, then startConnection builds client B and starts it; B's setup then emits
        // Connected, Disconnected (going round again) or SetupError.
        disconnectedClients
            .doOnNext(::endConnectionIfReady)
            .subscribeBy(
                onError = { logError(it, "Listening for disconnected clients") },
                onNext = { startConnection(billingClientEvents) }
            )
            .addTo(disposables)

        // Only clients whose setup was ok reach the client subject, so its latest value is the
        // newest client that connected.
        connectedClients
            .subscribeBy(
                onError = { logError(it, "Listening for connected clients") },
                onNext = ConnectedClientForwarder(billingClient)
            )
            .addTo(disposables)

        // This first client comes from the plain builder and is never connected; it only triggers
        // the first pass of the Disconnected subscriber, which starts the real client, and the
        // subscriptions above are already in place when it arrives.
        emitNewClient(billingClientEvents)

        return BillingRepository(billingErrorFactory, billingClient, billingClientEvents)
    }

    private class ConnectedClientForwarder(
        private val clients: ValueSubject<BillingClient>
    ) : (BillingClient) -> Unit {
        override fun invoke(client: BillingClient) {
            forwardClient(client)
        }

        private fun forwardClient(client: BillingClient) {
            clients.onNext(client)
        }
    }

    private fun emitNewClient(billingClientEvents: EventEmitter<BillingEvent>) {
        billingClientEvents.onNext(BillingEvent.Disconnected(billingClientBuilder().build()))
    }

    private fun startConnection(billingClientEvents: EventEmitter<BillingEvent>) {
        // The purchases listener is created before the client exists, so it reaches the client
        // through this holder, filled in once build returns; until then a retryable update finds
        // null and emits nothing.
        val currentBillingClient = Ref.ObjectRef<BillingClient?>()

        val billingClient = billingClientBuilder()
            .setListener(
                PurchasesUpdatedListener { billingResult, purchases ->
                    onPurchasesUpdated(
                        billingClientEvents,
                        currentBillingClient,
                        billingResult,
                        purchases
                    )
                }
            )
            .build()
        currentBillingClient.element = billingClient

        // The outcome of the connection arrives later through ClientSetupListener, not as a return
        // value here.
        billingClient.startConnection(ClientSetupListener(billingClientEvents, billingClient))
    }

    private class ClientSetupListener(
        private val emitter: EventEmitter<BillingEvent>,
        private val client: BillingClient
    ) : BillingSetupListener {
        /**
         * Ok publishes the client as connected, retryable publishes it as disconnected so the loop
         * starts a new client, and any other result becomes a SetupError that the repository turns
         * into an error.
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            emitter.onNext(
                when {
                    billingResult.isOk() -> BillingEvent.Connected(client)
                    billingResult.isRetryable() -> BillingEvent.Disconnected(client)
                    else -> BillingEvent.SetupError(billingResult)
                }
            )
        }

        /**
         * A lost service connection sends this client back through the reconnect loop.
         */
        override fun onBillingServiceDisconnected() {
            emitter.onNext(BillingEvent.Disconnected(client))
        }
    }

    private fun onPurchasesUpdated(
        billingClientEvents: EventEmitter<BillingEvent>,
        currentBillingClient: Ref.ObjectRef<BillingClient?>,
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        when {
            billingResult.isOk() -> {
                if (purchases == null) {
                    // onError terminates the event subject, so no further events reach any of its
                    // subscribers after this.
                    billingClientEvents.onError(
                        billingErrorFactory.createFatalError(
                            "PurchasesUpdatedListener succeeds with OK, but returns null list."
                        )
                    )
                } else {
                    billingClientEvents.onNext(BillingEvent.PurchasesUpdated(purchases))
                }
            }
            // A retryable update marks the client that produced it as disconnected, which makes
            // the loop start a replacement.
            billingResult.isRetryable() ->
                currentBillingClient.element?.let {
                    billingClientEvents.onNext(BillingEvent.Disconnected(it))
                }
            else -> billingClientEvents.onNext(BillingEvent.PurchasesUpdateListenerError(billingResult))
        }
    }

    private fun logError(throwable: Throwable, message: String) {
        Log.e(
            "BillingClientWrapper",
            "Fatal error while working with billing library. $message",
            throwable
        )
    }

    private fun isConnectedEvent(state: BillingEvent) = state is BillingEvent.Connected

    private fun unwrapConnected(state: BillingEvent.Connected) = state.billingClient

    private fun isDisconnectedEvent(state: BillingEvent) = state is BillingEvent.Disconnected

    private fun unwrapDisconnected(state: BillingEvent.Disconnected) =
        state.billingClient

    /**
     * Clients that are not ready, such as the unconnected first one, are left as they are.
     */
    private fun endConnectionIfReady(client: BillingClient) {
        if (client.isReady) {
            client.endConnection()
        }
    }

    /**
     * Only stops the subscriptions; ending the current client's connection is done by the
     * repository's close.
     */
    override fun close() {
        disposables.clear()
    }
}
