/*
 * Creates a PaywallNavigationApi and adds it as an observer of the fragment's or activity's
 * lifecycle, so it receives that owner's lifecycle events.
 */
package paywall.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import uk.co.valroro.feature.paywall.ui.PaywallNavigationApi

fun Fragment.createPaywallNavigator(): PaywallNavigation = PaywallNavigationApi().also { lifecycle.addObserver(it) }

fun FragmentActivity.createPaywallNavigator(): PaywallNavigation = PaywallNavigationApi().also { lifecycle.addObserver(it) }
