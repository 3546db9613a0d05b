/*
 * Injects the comments screen once per fragment instance, on its first attach. It asks a
 * FragmentComponentManager for the generated component and casts that to CommentsInjector. Because
 * the fragment is cast to CommentsFragmentV2, every subclass must be one.
 */
package uk.co.valroro.domain.post

import android.content.Context
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * Base of the comments screen (CommentsFragmentV2 extends it). Like a Hilt base, it injects the
 * fragment once, on attach, through the host activity's fragment component.
 */
abstract class BaseFragment : androidx.fragment.app.Fragment() {

    private var injected = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!injected) {
            injected = true
            (FragmentComponentManager(this).generatedComponent() as CommentsInjector).inject(this as CommentsFragmentV2)
        }
    }
}

/**
 * Implemented by the fragment component: sets the comments screen's repositories and helpers.
 */
interface CommentsInjector {
    fun inject(fragment: CommentsFragmentV2)
}
