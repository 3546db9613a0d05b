package billing5

/**
 * Purchase made outside the app; active defaults to false.
 */
data class PurchasedOnWeb(
	val active: Boolean = false
): PurchaseState()
