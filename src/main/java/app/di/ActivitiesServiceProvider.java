/*
 * Gets an ActivitiesService from the module's provideActivitiesService using Retrofit; a null
 * result throws NullPointerException.
 */
package app.di;

import app.activities.ActivitiesService;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

public final class ActivitiesServiceProvider {
  public static ActivitiesService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideActivitiesService( retrofit));
  }
  
}
