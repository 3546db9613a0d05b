/*
 * Returns the MusicService2 from the module's provideMusicService for Retrofit, throwing
 * NullPointerException on null.
 */
package app.di;


import retrofit2.Retrofit;

import music3.MusicService2;

import dagger.internal.Preconditions;

public final class MusicService2Provider {
  public static MusicService2 provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideMusicService( retrofit));
  }
  
}
