package app.di;

import df.a_2;

import hh.Retrofit;

import app.startup2.StartupApi2;

import ud.Preconditions;

public final class StartupApi2Provider implements a_2 {
  public static StartupApi2 provide(AppModule module, Retrofit retrofit) {
    // The module method is provideStartupService, although the returned type is StartupApi2.
    return Preconditions.c(module.provideStartupService( retrofit));
  }
  
}
