/*
 * Injects ChangeEmailDialogFragment in onAttach by casting the fragment component to Injector.
 */
package app.changeemail

import android.content.Context
import app.fragment.BaseDialogFragment
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * The injecting base of ChangeEmailDialogFragment, in place of the one the Hilt plugin generated: the dialog is
 * injected once, on attach, through the activity's fragment component.
 */
abstract class HiltChangeEmailDialogFragment : BaseDialogFragment<String>() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag stops later attaches from injecting again. Because of the cast, only
        // ChangeEmailDialogFragment may extend this class; any other subclass throws
        // ClassCastException on attach.
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as Injector).inject(this as ChangeEmailDialogFragment)
        }
    }

    /** The fragment component implements it. */
    interface Injector {
        fun inject(dialog: ChangeEmailDialogFragment)
    }
}
