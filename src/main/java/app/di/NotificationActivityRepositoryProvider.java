/*
 * Returns the NotificationActivityRepository that the module's provideActivitiesRepository builds
 * from the application and ActivitiesService, in that order; a null result throws
 * NullPointerException.
 */
package app.di;

import app.activities.ActivitiesService;

import android.app.Application;


import notifications2.NotificationActivityRepository;

import dagger.internal.Preconditions;

public final class NotificationActivityRepositoryProvider {
  public static NotificationActivityRepository provide(AppModule module, Application application,
      ActivitiesService activitiesService) {
    return Preconditions.checkNotNullFromProvides(module.provideActivitiesRepository( application, activitiesService));
  }
  
}
