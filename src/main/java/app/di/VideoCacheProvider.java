/*
 * Returns the VideoCache from AppModule2's provideVideoCache given the application; a null result
 * throws NullPointerException.
 */
package app.di;

import android.app.Application;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.video.cache.VideoCache;

public final class VideoCacheProvider {
  public static VideoCache provide(AppModule2 module, Application application) {
    return Preconditions.checkNotNullFromProvides(module.provideVideoCache( application));
  }
  
}
