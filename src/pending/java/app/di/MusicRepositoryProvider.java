package app.di;

import df.a_2;

import music.MusicRepositoryImpl;

import app.musicalbum.MusicAlbumService;

import ud.Preconditions;

public final class MusicRepositoryProvider implements a_2 {
  public static MusicRepositoryImpl provide(AppModule2 module, MusicAlbumService musicService) {
    // Calls AppModule2.provideMusicRepository. It consumes the MusicAlbumService built above.
    return Preconditions.c(module.provideMusicRepository( musicService));
  }
  
}
