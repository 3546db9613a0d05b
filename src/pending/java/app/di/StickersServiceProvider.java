package app.di;

import df.a_2;

import hh.Retrofit;

import stickersapi.StickersService;

import ud.Preconditions;

public final class StickersServiceProvider implements a_2 {
  public static StickersService provide(AppModule module,
      Retrofit retrofit) {
    // Builds the stickers API from the shared Retrofit instance.
    return Preconditions.c(module.provideStickersService( retrofit));
  }
  
}
