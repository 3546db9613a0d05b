/*
 * Returns the module's friends-and-followings repository for a FriendsService, throwing a
 * NullPointerException if the module returns null.
 */
package app.di;

import app.friends2.FriendListRepository;



import friends3.FriendsService;

public final class ServiceModule {
  public static FriendListRepository provideService(AppModule module, FriendsService service) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideFriendsAndFollowingsRepository(service));
  }
}
