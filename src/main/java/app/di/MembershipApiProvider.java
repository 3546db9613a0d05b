/*
 * Returns the MembershipApi from the module's provideMembersService for Retrofit; null throws
 * NullPointerException.
 */
package app.di;


import retrofit2.Retrofit;

import membership.MembershipApi;

import dagger.internal.Preconditions;

public final class MembershipApiProvider {
  public static MembershipApi provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideMembersService( retrofit));
  }
  
}
