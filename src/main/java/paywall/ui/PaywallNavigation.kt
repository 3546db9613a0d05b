package paywall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

interface PaywallNavigation {

    /**
     * With no callback, the caller gets no purchase result.
     */
    fun launch(
        subscriptions: Set<String> = emptySet(),
        callback: ((PurchaseResult) -> Unit)? = null,
    )

    /**
     * Prompts the user with the paywall, its plans all on offer, when the app asks for a subscription
     * the user does not hold.
     */
    fun showPaywallPrompt() = launch()

    sealed class PurchaseResult {
        data class PurchaseSuccess(val purchaseToken: String) : PurchaseResult()
        object PurchaseCancelled : PurchaseResult()
        data class PurchaseError(val message: String) : PurchaseResult()
    }

    interface PaywallNavigationFactory {
        fun createForActivity(activity: FragmentActivity): PaywallNavigation
        fun createForFragment(fragment: Fragment): PaywallNavigation
    }

    /**
     * This extends the function type, so a listener can be called directly as `listener(result)`.
     */
    interface PurchaseCompleteListener : (PurchaseResult) -> Unit
}
