package billing5

/**
 * A plan with only a name required; subscriptionIds defaults to empty.
 */
data class SubscriptionPlan(
	val name: String,
	val title: String? = null,
	val iconUrl: String? = null,
	val description: String? = null,
	val subscriptionIds: Map<String, Set<String>> = emptyMap()
) {

	companion object {
		/**
		 * Plan carrying just the name "premium", with every other field left at its default.
		 */
		val premium = SubscriptionPlan("premium")

		/**
		 * The plans that unlock a premium app; today only [premium].
		 */
		fun premiumPlans(): List<SubscriptionPlan> = listOf(premium)

		/**
		 * Every plan the app offers.
		 */
		fun all(): List<SubscriptionPlan> = premiumPlans()

		/**
		 * Orders plans by name.
		 */
		val comparator: Comparator<SubscriptionPlan> = compareBy { it.name }

		/**
		 * Keeps the plans that can be bought, those with subscription ids.
		 */
		fun predicate(): (SubscriptionPlan) -> Boolean = { it.subscriptionIds.isNotEmpty() }
	}
}
