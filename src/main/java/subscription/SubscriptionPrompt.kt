package subscription

import billing5.SubscriptionPlan

/**
 * What the screen is asked to offer when the user may not go on without a subscription.
 */
sealed class SubscriptionPrompt {

    /**
     * The user needs one of [plans]; [dispatch] carries on with what the user asked for once one
     * of them is bought.
     */
    data class Request(
        val plans: List<SubscriptionPlan>,
        val dispatch: () -> Unit
    ) : SubscriptionPrompt()
}
