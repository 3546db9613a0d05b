/*
 * Uses AppModule2's provideMusicRepository with the MusicAlbumService to get a
 * MusicRepositoryImpl, throwing NullPointerException if null.
 */
package app.di;


import music.MusicRepositoryImpl;

import app.musicalbum.MusicAlbumService;

import dagger.internal.Preconditions;

public final class MusicRepositoryProvider {
  public static MusicRepositoryImpl provide(AppModule2 module, MusicAlbumService musicService) {
    return Preconditions.checkNotNullFromProvides(module.provideMusicRepository( musicService));
  }
  
}
