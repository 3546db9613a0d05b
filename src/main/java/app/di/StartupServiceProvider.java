/*
 * Returns the StartupService from the module's providePubNubService for Retrofit, throwing
 * NullPointerException if null.
 */
package app.di;


import retrofit2.Retrofit;

import startup2.StartupService;

import dagger.internal.Preconditions;

public final class StartupServiceProvider {
  public static StartupService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.providePubNubService( retrofit));
  }
  
}
