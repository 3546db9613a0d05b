package app.di;

import df.a_2;

import friends2.FriendRepository;

import hh.Retrofit;

import ud.Preconditions;

public final class FriendRepositoryProvider implements a_2 {
  public static FriendRepository provide(AppModule module, Retrofit retrofit) {
    // The module method is provideFriendRequestsService, although the returned type is
    // FriendRepository.
    return Preconditions.c(module.provideFriendRequestsService( retrofit));
  }
  
}
