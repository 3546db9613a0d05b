/*
 * Static setters that assign a ViewModelMessages provider and an AccountRepository straight into
 * ConversationsFragment fields, replacing earlier values; injectFactory sets the account
 * repository.
 */
package messaging;

import account.AccountRepository;

import javax.inject.Provider;

import uk.co.valroro.domain.messages.ConversationsFragment;
import uk.co.valroro.domain.messages.ViewModelMessages;

public final class ConversationsFragmentSetters {

    public static void injectViewModelFactory(ConversationsFragment conversationsFragment, Provider<ViewModelMessages> viewModelProvider) {
        conversationsFragment.viewModelProvider = viewModelProvider;
    }

    public static void injectFactory(ConversationsFragment conversationsFragment, AccountRepository accountRepository) {
        conversationsFragment.accountRepository = accountRepository;
    }
}
