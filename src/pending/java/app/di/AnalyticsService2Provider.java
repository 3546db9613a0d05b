package app.di;

import analytics.AnalyticsService2;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

public final class AnalyticsService2Provider implements a_2 {
  public static AnalyticsService2 provide(AppModule module, Retrofit retrofit) {
    // Builds the analytics API from the shared Retrofit instance.
    return Preconditions.c(module.provideAnalyticsService( retrofit));
  }
  
}
