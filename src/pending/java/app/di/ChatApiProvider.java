package app.di;

import app.messaging2.ChatApi;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

public final class ChatApiProvider implements a_2 {
  public static ChatApi provide(AppModule module, Retrofit retrofit) {
    // The module method is provideChatService, although the returned type is ChatApi.
    return Preconditions.c(module.provideChatService( retrofit));
  }
  
}
