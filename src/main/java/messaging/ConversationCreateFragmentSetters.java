/*
 * Holds static setters that place a conversation repository, a friend requests repository and an
 * error dialog helper into a ConversationCreateFragment.
 */
package messaging;

import app.conversation2.ConversationRepository;

import friendrequest.FriendRequestsRepository;

import friends.ErrorDialogHelper;

import uk.co.valroro.domain.messages.ConversationCreateFragment;

/**
 * Each method stores one dependency directly in a field of the fragment, overwriting any earlier
 * value.
 */
public final class ConversationCreateFragmentSetters {

    /**
     * Nothing is checked here, so passing null leaves the fragment's field null.
     */
    public static void injectConversationsRepository(ConversationCreateFragment conversationCreateFragment, ConversationRepository conversationRepository) {
        conversationCreateFragment.conversationsRepository = conversationRepository;
    }

    public static void injectFriendRequestsRepository(ConversationCreateFragment conversationCreateFragment, FriendRequestsRepository friendRequestRepository) {
        conversationCreateFragment.friendRequestsRepository = friendRequestRepository;
    }

    /**
     * Order between these setters does not matter, since each writes a different field.
     */
    public static void injectErrorDialogHelper(ConversationCreateFragment conversationCreateFragment, ErrorDialogHelper errorDialogHelper) {
        conversationCreateFragment.errorDialogHelper = errorDialogHelper;
    }
}
