/*
 * Singleton purchase state; Paywall.Plan.isPurchased is false only for this object.
 */
package billing5

object NotPurchased : PurchaseState()
