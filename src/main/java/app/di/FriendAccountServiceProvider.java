/*
 * Returns the FriendAccountService produced by the module's provideFriendAccountService from
 * Retrofit, or throws NullPointerException on null.
 */
package app.di;


import friendaccount.FriendAccountService;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class FriendAccountServiceProvider {
  public static FriendAccountService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideFriendAccountService( retrofit));
  }
  
}
