package billing5

/**
 * Purchase made outside the app; cancelled defaults to false.
 */
data class PurchasedOnWeb(
	val cancelled: Boolean = false
): PurchaseState()
