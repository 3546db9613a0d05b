package app.di;

import df.a_2;

import app.musicalbum.MusicAlbumService;

import music3.MusicService2;

import ud.Preconditions;

public final class MusicAlbumServiceProvider implements a_2 {
  public static MusicAlbumService provide(AppModule module, MusicService2 musicService) {
    // Calls AppModule.provideMusicRepository, which returns MusicAlbumService. This is not the
    // AppModule2 method of the same name.
    return Preconditions.c(module.provideMusicRepository( musicService));
  }
  
}
