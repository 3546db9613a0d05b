/*
 * Returns a PlaybackSession from the module's provideLocalStorage given the application; null
 * throws NullPointerException.
 */
package app.di;

import android.app.Application;


import playback2.PlaybackSession;

import dagger.internal.Preconditions;

public final class PlaybackSessionProvider {
  public static PlaybackSession provide(AppModule module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.provideLocalStorage( application));
  }
  
}
