/*
 * Returns a FriendRepository from the module's provideFriendRequestsService given Retrofit; a null
 * result throws NullPointerException.
 */
package app.di;


import friends2.FriendRepository;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class FriendRepositoryProvider {
  public static FriendRepository provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideFriendRequestsService( retrofit));
  }
  
}
