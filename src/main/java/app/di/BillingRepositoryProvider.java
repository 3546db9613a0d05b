/*
 * Uses AppModule2, not AppModule: passes the DefaultComponentProvider to provideBillingRepository
 * and returns the ComponentProvider, throwing NullPointerException on null.
 */
package app.di;


import di.ComponentProvider;

import di.DefaultComponentProvider;

import dagger.internal.Preconditions;

public final class BillingRepositoryProvider {
  public static ComponentProvider provide(AppModule2 module,
      DefaultComponentProvider defaultComponentProvider) {
    return Preconditions.checkNotNullFromProvides(module.provideBillingRepository( defaultComponentProvider));
  }
  
}
