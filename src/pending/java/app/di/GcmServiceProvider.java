package app.di;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

import uk.co.valroro.disciple.core.service.gcm.GcmService;

public final class GcmServiceProvider implements a_2 {
  public static GcmService provide(AppModule module, Retrofit retrofit) {
    // Builds the GCM service from the shared Retrofit instance.
    return Preconditions.c(module.provideGcmService( retrofit));
  }
  
}
