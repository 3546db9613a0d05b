/*
 * Provider methods that each return their argument or a thin wrapper around it. A
 * purchase-complete listener is wrapped in PurchaseCompleteAdapter, and each verifier is returned
 * unchanged under the interface type it is bound to.
 */
package app.injection

import billing.verify.PurchaseErrorMapper
import billing.verify.Subscription
import billing4.PurchaseVerifier
import billing4.PurchaseVerifier2
import paywall.ui.PaywallNavigation.PaywallNavigationFactory
import paywall.ui.PaywallNavigation.PurchaseCompleteListener
import paywall.ui.PurchaseFlowImpl

open class PurchaseModule {

	fun createPurchaseHandle(purchaseResultHandler: PurchaseCompleteListener): PaywallNavigationFactory =
		PurchaseFlowImpl.PurchaseCompleteAdapter(purchaseResultHandler)

	/**
	 * bind the generic verifier to its implementation
	 */
	fun provideVerifier(verifyPurchase: PurchaseVerifier): PurchaseErrorMapper = verifyPurchase
	fun provideJob(job: PurchaseVerifier2): Subscription = job
}
