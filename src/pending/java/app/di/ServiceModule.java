package app.di;

import app.friends2.FriendListRepository;

import df.a_2;

import friends3.FriendsService;

public final class ServiceModule implements a_2 {
  /**
   * The friends service is wrapped by the app module into a friend list repository.
   */
  public static FriendListRepository provideService(AppModule module, FriendsService service) {
    return ud.b_2.c(module.provideFriendsAndFollowingsRepository(service));
  }
}
