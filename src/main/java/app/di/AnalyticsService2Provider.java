/*
 * Returns the AnalyticsService2 made by the module's provideAnalyticsService from Retrofit,
 * throwing NullPointerException on a null result.
 */
package app.di;

import analytics.AnalyticsService2;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class AnalyticsService2Provider {
  public static AnalyticsService2 provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideAnalyticsService( retrofit));
  }
  
}
