/*
 * Returns the StickersService that the module's provideStickersService makes from Retrofit,
 * throwing NullPointerException on null.
 */
package app.di;


import retrofit2.Retrofit;

import stickersapi.StickersService;

import dagger.internal.Preconditions;

public final class StickersServiceProvider {
  public static StickersService provide(AppModule module,
      Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideStickersService( retrofit));
  }
  
}
