/*
 * Injects the delete-account fragment from the Hilt fragment component when it first attaches,
 * after super.onAttach. Code that follows the super call in a subclass's onAttach therefore
 * already sees the injected fields.
 */
package uk.co.valroro.feature.settings.account.ui

import android.content.Context
import app.account.dialogs.DeleteAccountFragment
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * The injecting base of DeleteAccountEntryFragment, in place of the one the Hilt plugin generated:
 * the fragment is injected once, on attach, through the activity's fragment component.
 */
internal abstract class HiltDeleteAccountEntryFragment : DeleteAccountFragment() {
    /**
     * Keeps the fragment from being injected twice when the same instance is attached again.
     */
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as DeleteAccountInjector).inject(this)
        }
    }

    /** The fragment component implements it. */
    interface DeleteAccountInjector {
        fun inject(fragment: HiltDeleteAccountEntryFragment)
    }
}
