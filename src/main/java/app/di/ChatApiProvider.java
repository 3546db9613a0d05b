/*
 * Returns the ChatApi from the module's provideChatService for this Retrofit; null throws
 * NullPointerException.
 */
package app.di;

import app.messaging2.ChatApi;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ChatApiProvider {
  public static ChatApi provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideChatService( retrofit));
  }
  
}
