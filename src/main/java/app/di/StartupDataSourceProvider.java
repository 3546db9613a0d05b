/*
 * Returns the StartupDataSource that the module's provideStartupRepository builds from
 * StartupApi2; null throws NullPointerException.
 */
package app.di;


import startup3.StartupDataSource;

import app.startup2.StartupApi2;

import dagger.internal.Preconditions;

public final class StartupDataSourceProvider {
  public static StartupDataSource provide(AppModule module, StartupApi2 startupApi) {
    return Preconditions.checkNotNullFromProvides(module.provideStartupRepository( startupApi));
  }
  
}
