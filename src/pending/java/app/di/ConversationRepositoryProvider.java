package app.di;

import app.conversation2.ConversationRepository;

import app.conversation.ConversationApi;

import df.a_2;

import ud.Preconditions;

public final class ConversationRepositoryProvider implements a_2 {
  public static ConversationRepository provide(AppModule module, ConversationApi api) {
    // Wraps the module's repository, which is built on the ConversationApi.
    return Preconditions.c(module.provideConversationRepository( api));
  }
  
}
