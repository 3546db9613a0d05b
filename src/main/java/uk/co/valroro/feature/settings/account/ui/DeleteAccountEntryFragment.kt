package uk.co.valroro.feature.settings.account.ui

import android.os.Bundle
import android.view.View
import uk.co.valroro.lib.design.appbar.AppBarLayout
import uk.co.valroro.odins.R

/**
 * Entry point of the delete account screen.
 *
 * This version is shown with NO AppBarLayout.
 */
internal class DeleteAccountEntryFragment : HiltDeleteAccountEntryFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The app bar is looked up only after the base class has built the view, and a layout
        // without R.id.appBar is left unchanged.
        super.onViewCreated(view, savedInstanceState)
        // Here we "remove" the AppBarLayout from view.
        // We do this by setting GONE the active AppBarLayout element.
        view.findViewById<AppBarLayout>(R.id.appBar)?.let { appBarLayout ->
            appBarLayout.visibility = View.GONE
        }
    }
}
