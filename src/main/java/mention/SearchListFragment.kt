/*
 * Casts this to HashtagSearchFragment so that MentionSearchInjector's overload for it is chosen;
 * the injected flag keeps later attaches of the same instance from injecting again.
 */
package mention

import android.content.Context
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * The injecting base of HashtagSearchFragment, in place of the one the Hilt plugin generated: the
 * fragment is injected once, on attach, through the activity's fragment component.
 */
abstract class SearchListFragment<T> : MentionSearchFragment<T>() {
    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The flag is set before injecting; the cast of this throws for any other subclass.
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as MentionSearchInjector).inject(this as HashtagSearchFragment)
        }
    }
}
