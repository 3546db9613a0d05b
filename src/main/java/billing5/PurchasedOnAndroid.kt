/*
 * Purchase state with a purchase token and whether it was cancelled.
 */
package billing5

data class PurchasedOnAndroid(
	val purchaseToken: String,
	val cancelled: Boolean
): PurchaseState()
