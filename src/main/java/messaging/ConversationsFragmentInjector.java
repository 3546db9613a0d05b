/*
 * Lets the fragment's component fill a ConversationsFragment's injected fields.
 */
package messaging;

import uk.co.valroro.domain.messages.ConversationsFragment;

public interface ConversationsFragmentInjector {

    void inject(ConversationsFragment conversationsFragment);
}
