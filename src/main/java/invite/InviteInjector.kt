/*
 * Called once per InviteFragment, from the invite base fragment's attach.
 */
package invite

import uk.co.valroro.domain.invite.InviteFragment

/**
 * Implemented by the fragment component: sets the invite screen's account repository and tracker.
 */
interface InviteInjector {
    fun inject(fragment: InviteFragment)
}
