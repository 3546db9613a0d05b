package billing5

/**
 * Purchase made outside the app; active defaults to false.
 */
data class PurchasedOnWeb(
	val active: Boolean = false
): PurchaseState() {
	/** A web subscription that is no longer active counts as cancelled (account deletion reads this). */
	val cancelled: Boolean get() = !active
}
