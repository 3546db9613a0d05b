/*
 * Passes the StickersService to the module's provideStickersRepository and returns its
 * StickerPackSource; null throws NullPointerException.
 */
package app.di;



import app.stickers2.StickerPackSource;

import stickersapi.StickersService;

import dagger.internal.Preconditions;

public final class StickersRepositoryProvider {
  public static StickerPackSource provide(AppModule module,
      StickersService source) {
    return Preconditions.checkNotNullFromProvides(module.provideStickersRepository( source));
  }
  
}
