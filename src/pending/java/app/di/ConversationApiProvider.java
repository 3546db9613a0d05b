package app.di;

import app.conversation.ConversationApi;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

public final class ConversationApiProvider implements a_2 {
  public static ConversationApi provide(AppModule module, Retrofit retrofit) {
    // The module method is provideConversationService, although the returned type is
    // ConversationApi.
    return Preconditions.c(module.provideConversationService( retrofit));
  }
  
}
