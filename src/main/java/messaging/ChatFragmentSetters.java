/*
 * Stores a ViewModelMessages provider into a ChatFragment2's viewModelProvider field without
 * invoking it, replacing any earlier provider.
 */
package messaging;

import javax.inject.Provider;

import uk.co.valroro.domain.messages.ChatFragment2;
import uk.co.valroro.domain.messages.ViewModelMessages;

public final class ChatFragmentSetters {

    public static void injectViewModelFactory(ChatFragment2 conversationsFragment, Provider<ViewModelMessages> viewModelProvider) {
        conversationsFragment.viewModelProvider = viewModelProvider;
    }
}
