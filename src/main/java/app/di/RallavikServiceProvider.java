/*
 * Returns the RallavikService from the module's provideRallavikService for Retrofit, throwing
 * NullPointerException if it is null.
 */
package app.di;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

public final class RallavikServiceProvider {
  public static RallavikService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideRallavikService( retrofit));
  }
  
}
