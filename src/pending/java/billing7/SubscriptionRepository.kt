package billing7

import af.a
import af.j
import android.util.Log
import app.account2.AccountRepository
import billing5.Paywall
import billing5.PaywallSource

class SubscriptionRepository(
    private val accountRepository: AccountRepository,
    private val getPaywall: PaywallSource
) {
    /**
     * Each Unit pushed here triggers a fresh paywall lookup.
     */
    private val checkPaywall = cf.b_2.N0<Unit>()
    private val _subscriptionState = cf.a_2.N0<Boolean>()
    private val disposables = fe.b_2()

    /**
     * Exposes the state without letting callers emit into it.
     */
    val subscriptionStateObservable = _subscriptionState.k0()

    init {
        subscribeToPaywallCheck()
        // Runs after the subscription so the first check is not dropped.
        emitInitialState()
    }

    private fun subscribeToPaywallCheck() {
        checkPaywall
            .u0(bf.a_2.c())
            .z0 { resolvePaywall(it) }
            .e0(ee.a_2.a())
            .j(
                onNext = { hasPurchasedProduct ->
                    _subscriptionState.e(hasPurchasedProduct)
                }
            )
            .a(disposables)
    }

    private fun emitInitialState() {
        checkPaywall.e(Unit)
    }

    /**
     * Without a current account the lookup yields nothing and the state is left unchanged.
     */
    private fun resolvePaywall(unit: Unit) =
        if (accountRepository.getCurrentAccount() != null) {
            loadPurchaseState()
        } else {
            be.h_2.g()
        }

    fun isSubscribed(): Boolean {
        // Reads false until the first lookup has emitted a value.
        return _subscriptionState.P0() ?: false
    }

    /**
     * Logs failures, then ends quietly so one error does not end the paywall subscription.
     */
    private fun loadPurchaseState() =
        getPaywall()
            .g { logError(it) }
            .C()
            .p()
            .o { paywall ->
                hasPurchasedProduct(paywall)
            }


    /**
     * True when at least one plan reports as purchased; false for an empty plan list.
     */
    private fun hasPurchasedProduct(paywallData: Paywall): Boolean {
        return paywallData.plans.any { plan ->
            if (plan.isPurchased()) {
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
