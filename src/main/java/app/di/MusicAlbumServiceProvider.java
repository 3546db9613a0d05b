/*
 * Returns a MusicAlbumService from the module's provideMusicRepository given MusicService2; null
 * throws NullPointerException.
 */
package app.di;


import app.musicalbum.MusicAlbumService;

import music3.MusicService2;

import dagger.internal.Preconditions;

public final class MusicAlbumServiceProvider {
  public static MusicAlbumService provide(AppModule module, MusicService2 musicService) {
    return Preconditions.checkNotNullFromProvides(module.provideMusicRepository( musicService));
  }
  
}
