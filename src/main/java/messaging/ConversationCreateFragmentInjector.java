/*
 * Lets the fragment's component fill a ConversationCreateFragment's injected fields.
 */
package messaging;

import uk.co.valroro.domain.messages.ConversationCreateFragment;

public interface ConversationCreateFragmentInjector {

    void inject(ConversationCreateFragment conversationCreateFragment);
}
