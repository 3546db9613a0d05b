/*
 * Obtains a FriendAccountRepository from the module's provideFriendAccountRepository given the
 * FriendAccountService, throwing NullPointerException if the module returns null.
 */
package app.di;


import app.friend.FriendAccountRepository;

import friendaccount.FriendAccountService;

import dagger.internal.Preconditions;

public final class FriendAccountRepositoryProvider {
  public static FriendAccountRepository provide(AppModule module,
      FriendAccountService friendAccountService) {
    return Preconditions.checkNotNullFromProvides(module.provideFriendAccountRepository( friendAccountService));
  }
  
}
