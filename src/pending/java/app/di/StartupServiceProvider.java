package app.di;

import df.a_2;

import hh.Retrofit;

import startup2.StartupService;

import ud.Preconditions;

public final class StartupServiceProvider implements a_2 {
  public static StartupService provide(AppModule module, Retrofit retrofit) {
    // The module method is providePubNubService, although the returned type is StartupService.
    return Preconditions.c(module.providePubNubService( retrofit));
  }
  
}
