/*
 * Forwards a back press from a fragment to its host activity.
 */
package app.account.dialogs

import androidx.fragment.app.Fragment

internal class BackNavigation {
    fun pressBack(fragment: Fragment) {
        fragment.requireActivity().onBackPressed()
    }
}
