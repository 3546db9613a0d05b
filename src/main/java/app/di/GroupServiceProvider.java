/*
 * Returns the GroupService from the module's provideGroupsService for Retrofit, throwing
 * NullPointerException if null.
 */
package app.di;


import app.groups.api.GroupService;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class GroupServiceProvider {
  public static GroupService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideGroupsService( retrofit));
  }
  
}
