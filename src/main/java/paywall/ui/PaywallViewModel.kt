/*
 * Drives a paywall screen: it loads the paywall once the network is up, maps it into a UI entity,
 * tracks premium status and connectivity, and launches purchases. Results are posted as Result
 * values into LiveData, so the UI sees both success and failure. Long-lived Rx subscriptions go
 * into one CompositeDisposable, while the purchase subscription is held apart so that a new
 * purchase can cancel the previous one; onCleared disposes both.
 */
package paywall.ui

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import billing5.Paywall
import billing5.Paywall.Plan
import billing5.PaywallSource
import billing5.PurchaseLauncher
import billing5.PurchasedItem
import billing5.PurchasedOnAndroid
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.MutableLiveData as PostableLiveData
import app.events2.SingleUseEvent
import app.events2.postEvent
import connectivity.ConnectivityChecker as RxNetwork
import app.check.IsPremiumApp
import paywall.ui.PaywallUIEntity.PaywallUIEntityFactory

private const val TAG = "PaywallViewModel"

@Suppress("MemberVisibilityCanBePrivate")
class PaywallViewModel(
        private val application: Application,
        private val getPaywall: PaywallSource,
        private val purchaseItem: PurchaseLauncher,
        private val paywallUIEntityMapper: PaywallUIEntityFactory,
        private val isPremiumApp: IsPremiumApp,
        private val rxNetwork: RxNetwork,
        private val multiTierMode: Boolean
) : ViewModel() {

    // Stores the result of the last attempted paywall fetch, success or error
    private val paywallState = MutableLiveData<Result<PaywallUIEntity>>()
    /**
     * Holds the paywall, premium and connectivity subscriptions, which are cleared together in
     * onCleared.
     */
    private val disposables = CompositeDisposable()
    /**
     * Starts out disposed, so the first purchase can call dispose on it without a null check.
     */
    private var purchaseDisposable: Disposable = Disposables.disposed()
    // Stores the result of the last purchase attempt, success or error
    val purchaseStateData: LiveData<Result<PurchasedItem>>
        get() = purchaseState
    private val purchaseState = MutableLiveData<Result<PurchasedItem>>()

    /**
     * Emits when a purchase is launched
     */
    val purchaseEventData: LiveData<Unit>
        get() = purchaseSuccess
    private val purchaseSuccess = MutableLiveData<Unit>()

    val paywallStateData: LiveData<Result<PaywallUIEntity>>
        get() = paywallState

    private val connectionStatus = PostableLiveData<Boolean>()

    /**
     * Whether the network is currently connected
     */
    val connected: LiveData<Boolean> by lazy(LazyThreadSafetyMode.NONE) {
        // The connectivity subscription starts on the first read of connected, not at
        // construction, and lives until onCleared.
        rxNetwork.observeConnectivity(application)
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    Log.e(TAG, "onNetworkConnected", it)
                }, onNext = { isConnected: Boolean ->
                    connectionStatus.postValue(isConnected)
                }).addTo(disposables)
        connectionStatus
    }

    /**
     * Posted by checkPremium. premiumStatusData emits only once both this and paywallState have a
     * value; for example, premium true with a paywall holding a purchased plan gives false, while
     * a failed paywall load passes true through.
     */
    private val premiumStatus = PostableLiveData<Boolean>()

    /**
     * Whether the user is premium while the loaded paywall has no purchased plan,
     * or just the premium status when the paywall failed to load
     */
    val premiumStatusData: LiveData<Boolean> = premiumStatus.switchMap { isPremium: Boolean ->
        paywallState.map { paywallState: Result<PaywallUIEntity> ->
            paywallState.getOrNull()?.let { paywallUI ->
                !paywallUI.paywall.hasPurchasedPlan() && isPremium
            } ?: isPremium
        }
    }

    /**
     * Emits a plan of the paywall that is purchased on Android when a purchase is requested
     */
    val planEventData: LiveData<SingleUseEvent<Plan>>
        get() = planEvents
    private val planEvents = MutableLiveData<SingleUseEvent<Plan>>()

    /**
     * The paywall and premium loads run independently, so their results may arrive in either
     * order.
     */
    fun refresh(requiredSubscriptions: Set<String>) {
        fetchPaywall(requiredSubscriptions)
        checkPremium()
    }

    fun fetchPaywall(requiredSubscriptions: Set<String>) {
        loadPaywall(requiredSubscriptions)
                .doOnSuccess(::onPaywallLoaded)
                .awaitAndLogErrors()
    }

    private fun onPaywallLoaded(paywallUI: PaywallUIEntity) {
        paywallState.postValue(Result.success(paywallUI))
    }

    /**
     * Subscribes to the paywall only after awaitConnection completes. Success is handled by the
     * doOnSuccess already chained upstream, and any error, including one from the connectivity
     * wait, is posted as a failure.
     */
    private fun Single<PaywallUIEntity>.awaitAndLogErrors() {
        disposables.add(rxNetwork
                .awaitConnection(application)
                .andThen(this)
                .subscribeOn(Schedulers.io())
                .subscribeBy(onError = {
                    paywallState.postValue(Result.failure(it))
                    Log.e(TAG, "Failed to get fresh paywall", it)
                }))
    }

    private fun loadPaywall(subscriptionIds: Set<String>): Single<PaywallUIEntity> = getPaywall()
            .map { mapPaywall(subscriptionIds, it) }

    private fun mapPaywall(requiredSubscriptions: Set<String>, paywall: Paywall): PaywallUIEntity {
        // groupBy keeps the order in which names first appear, so for example plans named A, B, A
        // keep both A plans and drop B.
        val singleTierPaywall = if (multiTierMode) {
            paywall
        } else {
            // Keeps only the plans of the first non-empty tier
            val singleTiers = paywall.plans
                    .groupBy { it.name }
                    .firstNotNullOfOrNull { (_, plans) -> plans.takeIf { it.isNotEmpty() } }
                    ?: emptyList()
            paywall.copy(plans = singleTiers)
        }
        return paywallUIEntityMapper.create(singleTierPaywall, requiredSubscriptions)
    }

    /**
     * Asynchronously updates the current premium status.
     */
    fun checkPremium() {
        // Errors are logged and replaced by false, so a premium status is posted even when the
        // connectivity wait or the config load fails.
        disposables.add(rxNetwork.awaitConnection(application)
                .andThen(isPremiumApp())
                .subscribeOn(Schedulers.io())
                .doOnError { e: Throwable ->
                    Log.e(TAG, "Failed to load isPremiumApp config", e)
                }
                .onErrorReturn { throwable: Throwable -> false } // Default to false on error
                .subscribeBy(onSuccess = { isPremium: Boolean ->
                    premiumStatus.postValue(isPremium)
                }))
    }

    /**
     * Reads paywallState.value, so it sees the last loaded paywall. Before any load, or after a
     * failure, no plan is found and a purchase is launched.
     */
    fun purchase(activity: Activity, plan: Plan) {
        // A plan purchased on Android is posted as an event instead of launching a purchase
        val platformItem = paywallState.value?.getOrNull()?.paywall?.plans
                ?.firstOrNull { it.purchaseState is PurchasedOnAndroid }
        if (platformItem != null) {
            planEvents.postEvent(platformItem)
        } else {
            // Set synchronously with value, so this must be called on the main thread, unlike the
            // postValue calls elsewhere.
            purchaseSuccess.value = Unit
            // Cancels the previous purchase subscription so that only the latest launch can post
            // to purchaseState.
            purchaseDisposable.dispose()
            purchaseDisposable = purchaseItem.launchPurchase(activity, plan)
                    .subscribeBy(onError = {
                        Log.e(TAG, "Failed to purchase item $plan", it)
                        purchaseState.postValue(Result.failure(it))
                    }, onNext = {
                        purchaseState.postValue(Result.success(it))
                    })
        }
    }

    override fun onCleared() {
        // clear disposes every added subscription. purchaseDisposable is not in the composite, so
        // it needs its own dispose.
        disposables.clear()
        purchaseDisposable.dispose()
    }

}
