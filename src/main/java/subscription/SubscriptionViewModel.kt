package subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.events2.SingleLiveEvent
import billing5.SubscriptionPlan
import billing7.SubscriptionRepository

/**
 * Answers whether the user is subscribed and hands the screen each subscription prompt once,
 * through [prompts]; the screen opens the paywall for the prompt's plans.
 */
class SubscriptionViewModel(
    private val subscriptionRepository: SubscriptionRepository
) : ViewModel() {

    private val promptEvents = SingleLiveEvent<SubscriptionPrompt>()

    val prompts: LiveData<SubscriptionPrompt> = promptEvents

    /**
     * False until the repository's first paywall check has answered.
     */
    fun isSubscribed(): Boolean = subscriptionRepository.isSubscribed()

    fun requireSubscription(request: SubscriptionPrompt.Request) {
        promptEvents.post(request)
    }

    /**
     * Asks a user without any subscription to take a premium plan; nothing is carried on after the
     * purchase.
     */
    fun showSubscriptionPrompt() {
        promptEvents.post(SubscriptionPrompt.Request(SubscriptionPlan.premiumPlans()) {})
    }
}
