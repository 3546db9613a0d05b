package app.di;

import app.activities.ActivitiesService;

import android.app.Application;

import df.a_2;

import notifications2.NotificationActivityRepository;

import ud.Preconditions;

public final class NotificationActivityRepositoryProvider implements a_2 {
  public static NotificationActivityRepository provide(AppModule module, Application application,
      ActivitiesService activitiesService) {
    // Needs the Application as well as the activities service. The argument order matches the
    // module method.
    return Preconditions.c(module.provideActivitiesRepository( application, activitiesService));
  }
  
}
