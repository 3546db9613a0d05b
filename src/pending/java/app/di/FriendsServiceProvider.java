package app.di;

import df.a_2;

import friends3.FriendsService;

import hh.Retrofit;

import ud.Preconditions;

public final class FriendsServiceProvider implements a_2 {
  public static FriendsService provide(AppModule module, Retrofit retrofit) {
    // Passes the result of provideFriendsAndFollowingsService through Preconditions.c.
    return Preconditions.c(module.provideFriendsAndFollowingsService( retrofit));
  }
  
}
