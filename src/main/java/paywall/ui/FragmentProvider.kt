/*
 * Contract for a type that hands out a Fragment to show.
 */
package paywall.ui

import androidx.fragment.app.Fragment

interface FragmentProvider {
    fun getFragment(): Fragment
}
