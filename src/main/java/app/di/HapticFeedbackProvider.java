/*
 * Returns a HapticFeedback from the module's provideCacheStore given the application, throwing
 * NullPointerException on null.
 */
package app.di;

import android.app.Application;



import haptics.HapticFeedback;

import dagger.internal.Preconditions;

public final class HapticFeedbackProvider {
  public static HapticFeedback provide(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.provideCacheStore( application));
  }
  
}
