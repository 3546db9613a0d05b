package app.di;

import android.app.Application;

import df.a_2;

import feedback.HapticFeedback;

import ud.Preconditions;

public final class HapticFeedbackProvider implements a_2 {
  public static HapticFeedback provide(AppModule module, Application application) {
    // The module method is provideCacheStore, although the returned type is HapticFeedback.
    return Preconditions.c(module.provideCacheStore( application));
  }
  
}
