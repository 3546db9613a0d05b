/*
 * Returns the StartupApi2 from the module's provideStartupService for Retrofit, throwing
 * NullPointerException on null.
 */
package app.di;


import retrofit2.Retrofit;

import app.startup2.StartupApi2;

import dagger.internal.Preconditions;

public final class StartupApi2Provider {
  public static StartupApi2 provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideStartupService( retrofit));
  }
  
}
