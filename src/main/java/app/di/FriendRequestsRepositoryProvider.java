/*
 * Passes the FriendRepository to the module's provideFriendRequestsRepository and returns the
 * FriendRequestsRepository, throwing NullPointerException if it is null.
 */
package app.di;



import friendrequest.FriendRequestsRepository;

import friends2.FriendRepository;

import dagger.internal.Preconditions;

public final class FriendRequestsRepositoryProvider {
  public static FriendRequestsRepository provide(AppModule module,
      FriendRepository friendRepository) {
    return Preconditions.checkNotNullFromProvides(module.provideFriendRequestsRepository( friendRepository));
  }
  
}
