/*
 * Defers building the real paywall navigator until the observed lifecycle owner reaches ON_CREATE,
 * then forwards launch calls to it. The navigator factory is looked up from the application's
 * dependency graph through PaywallDependencies, with separate builders for fragments and
 * activities.
 */
package uk.co.valroro.feature.paywall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dagger.hilt.android.EntryPointAccessors as ComponentLocator
import paywall.ui.PaywallNavigation
import paywall.ui.PaywallNavigation.PurchaseResult

/**
 * Builds its delegate on ON_CREATE of the observed fragment or activity; until then, or for any
 * other owner, launch does nothing.
 */
class PaywallNavigationApi : LifecycleEventObserver, PaywallNavigation {
    private var paywallDelegate: PaywallNavigation? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Each ON_CREATE replaces the delegate. Fragment is checked before FragmentActivity, and
        // any other owner leaves the delegate null.
        if (event != Lifecycle.Event.ON_CREATE) return

        paywallDelegate = when (source) {
            is Fragment -> {
                val component = ComponentLocator.fromApplication(source.requireContext().applicationContext, PaywallDependencies::class.java)
                component.paywallNavigationFactory.createForFragment(source)
            }
            is FragmentActivity -> {
                val component = ComponentLocator.fromApplication(source.applicationContext, PaywallDependencies::class.java)
                component.paywallNavigationFactory.createForActivity(source)
            }
            else -> {
                null
            }
        }
    }

    override fun launch(subscriptions: Set<String>, completion: ((PurchaseResult) -> Unit)?) {
        // Before ON_CREATE, or for an unsupported owner, the call is dropped and completion is
        // never invoked.
        paywallDelegate?.launch(subscriptions, completion)
    }

    interface PaywallDependencies {
        val paywallNavigationFactory: PaywallNavigation.PaywallNavigationFactory
    }
}
