/*
 * Passes the ConversationApi to the module's provideConversationRepository and returns its
 * ConversationRepository; a null return throws NullPointerException.
 */
package app.di;

import app.conversation2.ConversationRepository;

import app.conversation.ConversationApi;


import dagger.internal.Preconditions;

public final class ConversationRepositoryProvider {
  public static ConversationRepository provide(AppModule module, ConversationApi api) {
    return Preconditions.checkNotNullFromProvides(module.provideConversationRepository( api));
  }
  
}
