/*
 * Injects the invite fragment on its first attach, using a FragmentComponentManager built for it
 * and a component cast to InviteInjector.
 */
package invite

import android.content.Context
import androidx.fragment.app.Fragment
import dagger.hilt.android.internal.managers.FragmentComponentManager
import uk.co.valroro.domain.invite.InviteFragment

/**
 * Base of the invite screen (InviteFragment extends it). Like a Hilt base, it injects the fragment
 * once, on attach, through the host activity's fragment component.
 */
abstract class BaseFragment : Fragment() {

    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            // The flag is set first, so later attaches skip this; the cast of this throws for any
            // subclass other than InviteFragment.
            injected = true
            (FragmentComponentManager(this).generatedComponent() as InviteInjector).inject(this as InviteFragment)
        }
    }
}
