package uk.co.valroro.feature.paywall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import locator.ComponentLocator
import paywall.ui.PaywallNavigation
import paywall.ui.PaywallNavigation.PurchaseResult

/**
 * Builds its delegate on ON_CREATE of the observed fragment or activity; until then, or for any
 * other owner, launchPaywall does nothing.
 */
class PaywallNavigationApi : LifecycleEventObserver, PaywallNavigation {
    private var paywallDelegate: PaywallNavigation? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only ON_CREATE matters, so registering after creation never creates a delegate.
        if (event != Lifecycle.Event.ON_CREATE) return

        paywallDelegate = when (source) {
            is Fragment -> {
                // Fragments resolve dependencies through the application context, so the component
                // is not tied to the host activity.
                val component = ComponentLocator.get(source.requireContext().applicationContext, PaywallDependencies::class.java)
                component.paywallNavigationFactory.createForFragment(source)
            }
            is FragmentActivity -> {
                val component = ComponentLocator.get(source.applicationContext, PaywallDependencies::class.java)
                component.paywallNavigationFactory.createForActivity(source)
            }
            else -> {
                null
            }
        }
    }

    override fun launchPaywall(subscriptions: Set<String>, completion: ((PurchaseResult) -> Unit)?) {
        paywallDelegate?.launchPaywall(subscriptions, completion)
    }

    interface PaywallDependencies {
        val paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
    }
}
