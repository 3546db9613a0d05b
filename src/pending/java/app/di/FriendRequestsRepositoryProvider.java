package app.di;

import df.a_2;

import friendrequests.FriendRequestsRepository;

import friends2.FriendRepository;

import ud.Preconditions;

public final class FriendRequestsRepositoryProvider implements a_2 {
  public static FriendRequestsRepository provide(AppModule module,
      FriendRepository friendRepository) {
    // Wraps the module's repository, which is built on FriendRepository.
    return Preconditions.c(module.provideFriendRequestsRepository( friendRepository));
  }
  
}
