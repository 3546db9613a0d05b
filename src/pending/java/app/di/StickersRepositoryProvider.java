package app.di;

import df.a_2;

import stickers.StickersRepository;

import stickersapi.StickersService;

import ud.Preconditions;

public final class StickersRepositoryProvider implements a_2 {
  public static StickersRepository provide(AppModule module,
      StickersService source) {
    // Wraps the module's repository, which is built on the given StickersService.
    return Preconditions.c(module.provideStickersRepository( source));
  }
  
}
