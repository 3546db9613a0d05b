package app.di;

import df.a_2;

import app.friend.FriendAccountRepository;

import friendaccount.FriendAccountService;

import ud.Preconditions;

public final class FriendAccountRepositoryProvider implements a_2 {
  public static FriendAccountRepository provide(AppModule module,
      FriendAccountService friendAccountService) {
    // Wraps the module's repository, which is built on the friend account service.
    return Preconditions.c(module.provideFriendAccountRepository( friendAccountService));
  }
  
}
