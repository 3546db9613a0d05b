package app.di;

import df.a_2;

import friendaccount.FriendAccountService;

import hh.Retrofit;

import ud.Preconditions;

public final class FriendAccountServiceProvider implements a_2 {
  public static FriendAccountService provide(AppModule module, Retrofit retrofit) {
    // Builds the friend account API from the shared Retrofit instance.
    return Preconditions.c(module.provideFriendAccountService( retrofit));
  }
  
}
