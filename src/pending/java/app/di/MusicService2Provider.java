package app.di;

import df.a_2;

import hh.Retrofit;

import music3.MusicService2;

import ud.Preconditions;

public final class MusicService2Provider implements a_2 {
  public static MusicService2 provide(AppModule module, Retrofit retrofit) {
    // Builds the music API from the shared Retrofit instance.
    return Preconditions.c(module.provideMusicService( retrofit));
  }
  
}
