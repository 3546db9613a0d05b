package app.di;

import df.a_2;

import di.ComponentProvider;

import di.DefaultComponentProvider;

import ud.Preconditions;

public final class BillingRepositoryProvider implements a_2 {
  public static ComponentProvider provide(AppModule2 module,
      DefaultComponentProvider defaultComponentProvider) {
    // The module method is provideBillingRepository, although the returned type is
    // ComponentProvider.
    return Preconditions.c(module.provideBillingRepository( defaultComponentProvider));
  }
  
}
