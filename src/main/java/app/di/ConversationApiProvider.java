/*
 * Returns the ConversationApi that the module's provideConversationService builds from Retrofit,
 * throwing NullPointerException on null.
 */
package app.di;

import app.conversation.ConversationApi;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ConversationApiProvider {
  public static ConversationApi provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideConversationService( retrofit));
  }
  
}
