/*
 * Tracks whether the current account has bought any paywall plan and publishes this as a Boolean
 * stream. Each call to emitInitialState pushes a trigger into checkPaywall. The pipeline loads the
 * paywall only when an account exists, maps it to whether any plan is purchased, and delivers the
 * result on the main thread into a BehaviorSubject. isSubscribed reads that subject's latest
 * value.
 */
package billing7

import io.reactivex.rxkotlin.addTo as a
import io.reactivex.rxkotlin.subscribeBy as j
import android.util.Log
import account.AccountRepository
import billing5.Paywall
import billing5.PaywallSource
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class SubscriptionRepository(
    private val accountRepository: AccountRepository,
    private val getPaywall: PaywallSource
) {
    private val checkPaywall = PublishSubject.create<Unit>()
    private val _subscriptionState = BehaviorSubject.create<Boolean>()
    private val disposables = CompositeDisposable()

    val subscriptionStateObservable = _subscriptionState.hide()

    init {
        // Must run before the first trigger, because a PublishSubject drops items sent while it
        // has no subscriber.
        subscribeToPaywallCheck()
        emitInitialState()
    }

    private fun subscribeToPaywallCheck() {
        checkPaywall
            .subscribeOn(Schedulers.io())
            .switchMapMaybe { resolvePaywall(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .j(
                onNext = { hasPurchasedProduct ->
                    _subscriptionState.onNext(hasPurchasedProduct)
                }
            )
            .a(disposables)
    }

    fun emitInitialState() {
        checkPaywall.onNext(Unit)
    }

    private fun resolvePaywall(unit: Unit) =
        if (accountRepository.getCurrentAccount() != null) {
            loadPurchaseState()
        } else {
            // Without an account the Maybe completes empty, so the state keeps its previous value.
            Maybe.empty()
        }

    fun isSubscribed(): Boolean {
        // Before any result arrives the subject holds no value, so this returns false.
        return _subscriptionState.value ?: false
    }

    private fun loadPurchaseState() =
        getPaywall()
            .doOnError { logError(it) }
            .toMaybe()
            .onErrorComplete()
            .map { paywall ->
                hasPurchasedProduct(paywall)
            }


    private fun hasPurchasedProduct(paywallData: Paywall): Boolean {
        return paywallData.plans.any { plan ->
            if (plan.isPurchased) {
                return@any true
            }
            return@any false
        }
    }

    private fun logError(e: Throwable) {
        Log.e(TAG, "Failed to acquire fresh paywall", e)
    }

    companion object {
        private const val TAG = "SubscriptionRepository"
    }
}
