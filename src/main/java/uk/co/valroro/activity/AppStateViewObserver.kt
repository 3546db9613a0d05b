/*
 * Ties an activity's lifecycle to the app-state view model. At ON_CREATE it subscribes to paywall
 * prompt events. At ON_START it builds the paywall navigation for the activity, and at ON_RESUME
 * it notifies the view model. The prompt handler reads paywallNavigation, so it depends on
 * ON_START having assigned that field.
 */
package uk.co.valroro.activity

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.AppStateViewModel
import app.events2.observeEvent
import paywall.ui.PaywallNavigation
import uk.co.valroro.domain.account.UpdateAccountActivity
import uk.co.valroro.domain.welcome.TermsPolicyActivity

class AppStateViewObserver(
    private val fragmentActivity: FragmentActivity,
    private val appStateViewModel: AppStateViewModel,
    private val paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
) : LifecycleEventObserver {

    /**
     * Built again at every ON_START and bound to the current activity, then read by the prompt
     * handler registered at ON_CREATE.
     */
    private lateinit var paywallNavigation: PaywallNavigation

    /**
     * Exposes the constructor's factory and a provider of the view model that this observer needs.
     */
    interface AppStateDependencies {

        fun getPaywallNavigationFactory(): PaywallNavigation.PaywallNavigationFactory

        fun getAppStateViewModelProvider(): javax.inject.Provider<AppStateViewModel>
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        if (event == Lifecycle.Event.ON_START) {
            paywallNavigation = paywallNavigationFactory.createForActivity(fragmentActivity)
        }

        if (event == Lifecycle.Event.ON_CREATE) {
            // Registered once per creation and scoped to source's lifecycle. The prompt is shown
            // only for true events and never over the account-update or terms screens.
            appStateViewModel.paywallPromptEvents().observeEvent(source) { shouldShowPrompt ->
                val isRedirectToUpdateAccount = fragmentActivity is UpdateAccountActivity
                val isTermsPolicyView = fragmentActivity is TermsPolicyActivity

                if (!isRedirectToUpdateAccount && !isTermsPolicyView) {
                    if (shouldShowPrompt) paywallNavigation.showPaywallPrompt()
                }
            }
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            appStateViewModel.onResumed()
        }
    }
}
