/*
 * Checks email confirmation through a Hilt entry point on the application context and, when the
 * email is unconfirmed, shows the confirmation dialog under a fixed tag while still returning the
 * boolean so the caller can stop.
 */
package app.emailconfirmation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Shows the email confirmation dialog when the email is not confirmed.
 * Returns whether the email is confirmed.
 */
fun showIfUnconfirmed(context: Context, fragmentManager: FragmentManager): Boolean = dagger.hilt.EntryPoints.get(
    context.applicationContext,
    EmailConfirmationFragment.EmailConfirmationDependencies::class.java
).getEmailConfirmationComponent().isEmailConfirmed().also {
    if (!it) {
        EmailConfirmationFragment.EmailConfirmationDialogFragment().show(
            fragmentManager, "EmailConfirmationFragment"
        )
    }
}

/**
 * Uses the child fragment manager so the dialog belongs to this fragment rather than to its
 * activity.
 */
fun Fragment.showIfUnconfirmedForFragment(): Boolean = showIfUnconfirmed(requireContext(), childFragmentManager)
fun FragmentActivity.showIfUnconfirmedForActivity(): Boolean = showIfUnconfirmed(this, supportFragmentManager)
