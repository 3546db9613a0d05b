/*
 * Handles purchase results: only a PurchaseSuccess makes the subscription repository emit its
 * initial state, and other results are ignored. invoke delegates so the handler can be called as a
 * function.
 */
package app.injection

import billing7.SubscriptionRepository
import paywall.ui.PaywallNavigation.PurchaseCompleteListener
import paywall.ui.PaywallNavigation.PurchaseResult
import paywall.ui.PaywallNavigation.PurchaseResult.PurchaseSuccess

class PurchaseResultHandler(
	private val subscriptionRepository: SubscriptionRepository
) : PurchaseCompleteListener {

	fun onPurchaseResult(result: PurchaseResult) {
		if (result is PurchaseSuccess) {
			subscriptionRepository.emitInitialState()
		}
	}

	override fun invoke(result: PurchaseResult) = onPurchaseResult(result)
}
