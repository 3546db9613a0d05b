/*
 * Returns the FriendsService from the module's provideFriendsAndFollowingsService for Retrofit,
 * throwing NullPointerException on null.
 */
package app.di;


import friends3.FriendsService;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class FriendsServiceProvider {
  public static FriendsService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideFriendsAndFollowingsService( retrofit));
  }
  
}
