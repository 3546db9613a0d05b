package app.di;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

public final class RallavikServiceProvider implements a_2 {
  public static RallavikService provide(AppModule module, Retrofit retrofit) {
    // Builds the preview card service from the shared Retrofit instance.
    return Preconditions.c(module.provideRallavikService( retrofit));
  }
  
}
