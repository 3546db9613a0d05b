package app.di;

import df.a_2;

import startup3.StartupDataSource;

import app.startup2.StartupApi2;

import ud.Preconditions;

public final class StartupDataSourceProvider implements a_2 {
  public static StartupDataSource provide(AppModule module, StartupApi2 startupApi) {
    // The module method is provideStartupRepository, although the returned type is
    // StartupDataSource.
    return Preconditions.c(module.provideStartupRepository( startupApi));
  }
  
}
