/*
 * Starts the paywall activity and routes its purchase results. The adapter builds one
 * PurchaseFlowImpl per activity or fragment; if that owner has not reached STARTED, it hands over
 * a registrar that registers an activity-result launcher at construction, otherwise the flow can
 * only start the activity without a result. Each result goes first to the shared completion
 * listener and then to the callback given to the latest launch.
 */
package paywall.ui

import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import uk.co.valroro.feature.paywall.ui.PaywallActivity

internal class PurchaseFlowImpl(
    private val onPurchaseCompleteSideEffect: PaywallNavigation.PurchaseCompleteListener,
    registrarActivity: (((PaywallNavigation.PurchaseResult) -> Unit) -> ActivityResultLauncher<Set<String>>)?,
    private val launchActivity: (Set<String>) -> Unit,
) : PaywallNavigation {

    private var onResult: ((PaywallNavigation.PurchaseResult) -> Unit)? = null

    /**
     * Registration runs here, during the factory call, because the Activity Result API rejects
     * registration once the owner is STARTED; the listener still receives results when no callback
     * is set.
     */
    private val launcher = registrarActivity?.invoke { result ->
        onPurchaseCompleteSideEffect(result)
        onResult?.invoke(result)
    }

    override fun launch(
        subscriptions: Set<String>,
        callback: ((PaywallNavigation.PurchaseResult) -> Unit)?,
    ) {
        // Without a callback the activity is started directly and no result is delivered; with
        // one, it replaces any earlier callback and the registered launcher is used, or the
        // activity starts without a result when there is none.
        callback
            ?.let { onResult = it }
            ?: return launchActivity(subscriptions)

        launcher
            ?.launch(subscriptions)
            ?: launchActivity(subscriptions)
    }

    internal class PurchaseCompleteAdapter(
        private val onPurchaseComplete: PaywallNavigation.PurchaseCompleteListener,
    ) : PaywallNavigation.PaywallNavigationFactory {

        override fun createForActivity(fragmentActivity: FragmentActivity): PaywallNavigation {
            val contract = PaywallActivity.PaywallContract()

            val registrarActivity: (((PaywallNavigation.PurchaseResult) -> Unit) -> ActivityResultLauncher<Set<String>>)? = if (!fragmentActivity.isAtLeastStarted()) {
                {
                    fragmentActivity.registerForActivityResult(contract) { t -> it(t) }
                }
            } else {
                null
            }

            return PurchaseFlowImpl(
                onPurchaseCompleteSideEffect = onPurchaseComplete,
                registrarActivity = registrarActivity,
                launchActivity = { subscriptions ->
                    val intent = contract.createIntent(fragmentActivity, subscriptions)
                    fragmentActivity.startActivity(intent)
                }
            )
        }

        override fun createForFragment(fragment: Fragment): PaywallNavigation {
            val contract = PaywallActivity.PaywallContract()

            val registrarActivity: (((PaywallNavigation.PurchaseResult) -> Unit) -> ActivityResultLauncher<Set<String>>)? = if (!fragment.isAtLeastStarted()) {
                {
                    fragment.registerForActivityResult(contract) { t -> it(t) }
                }
            } else {
                null
            }

            return PurchaseFlowImpl(
                onPurchaseCompleteSideEffect = onPurchaseComplete,
                registrarActivity = registrarActivity,
                launchActivity = { subscriptions ->
                    val currentActivity = fragment.requireActivity()
                    val intent = contract.createIntent(currentActivity, subscriptions)
                    currentActivity.startActivity(intent)
                }
            )
        }

        private fun LifecycleOwner.isAtLeastStarted(): Boolean = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }
}
