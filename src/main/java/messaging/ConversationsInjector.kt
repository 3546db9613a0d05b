package messaging

import uk.co.valroro.domain.messages.ConversationsFragment

/**
 * Implemented by the fragment component: sets the conversations screen's dependencies.
 */
interface ConversationsInjector {
    fun inject(fragment: ConversationsFragment)
}
