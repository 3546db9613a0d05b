/*
 * Returns the GcmService made by the module's provideGcmService from Retrofit, throwing
 * NullPointerException if null.
 */
package app.di;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.service.gcm.GcmService;

public final class GcmServiceProvider {
  public static GcmService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideGcmService( retrofit));
  }
  
}
