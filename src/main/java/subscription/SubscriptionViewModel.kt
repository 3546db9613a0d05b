/*
 * Turns SubscriptionRepository and the app's feature flags into yes/no answers and passes paywall
 * requests to the observing screen. canInteract is true for a subscriber; for anyone else it is
 * false only when forced trial and subscriptions are both enabled, and it is always true when no
 * AppRepository was given. Callers post a Request, and the screen shows its plans and runs its
 * dispatch.
 */
package subscription

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.events2.SingleLiveEvent
import billing5.SubscriptionPlan
import billing7.SubscriptionRepository
import uk.co.valroro.disciple.core.repository.app.AppRepository

/**
 * Answers whether the user is subscribed and hands the screen each subscription prompt once,
 * through [prompts]; the screen opens the paywall for the prompt's plans.
 */
class SubscriptionViewModel @JvmOverloads constructor(
    private val subscriptionRepository: SubscriptionRepository,
    private val appRepository: AppRepository? = null
) : ViewModel() {

    private val promptEvents = SingleLiveEvent<SubscriptionPrompt>()

    /**
     * Exposed as read-only LiveData, so only this view model can post prompts.
     */
    val prompts: LiveData<SubscriptionPrompt> = promptEvents

    /**
     * False until the repository's first paywall check has answered.
     */
    fun isSubscribed(): Boolean = subscriptionRepository.isSubscribed()

    /**
     * Whether the user may act on the app's content (comment, reply): a subscriber always, anyone else
     * while the app's configuration does not force its paywall (a forced trial with subscriptions).
     */
    fun canInteract(): Boolean =
        isSubscribed() || appRepository?.appFeatures()?.run { forcedTrialEnabled() && subscriptionsEnabled() } != true

    /** The comment presenter's name for the same rule as [canInteract]. */
    fun hasAccess(): Boolean = canInteract()

    /**
     * Posts the caller's Request unchanged, plans and continuation included.
     */
    fun requireSubscription(request: SubscriptionPrompt.Request) {
        promptEvents.post(request)
    }

    /**
     * Asks a user without any subscription to take a premium plan; nothing is carried on after the
     * purchase.
     */
    fun showSubscriptionPrompt() {
        // The continuation is an empty lambda, so a purchase made from this prompt resumes
        // nothing.
        promptEvents.post(SubscriptionPrompt.Request(SubscriptionPlan.premiumPlans()) {})
    }
}
