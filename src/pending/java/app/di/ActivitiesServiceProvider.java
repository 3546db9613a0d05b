package app.di;

import app.activities.ActivitiesService;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

public final class ActivitiesServiceProvider implements a_2 {
  public static ActivitiesService provide(AppModule module, Retrofit retrofit) {
    // Builds the activities API from the shared Retrofit instance.
    return Preconditions.c(module.provideActivitiesService( retrofit));
  }
  
}
