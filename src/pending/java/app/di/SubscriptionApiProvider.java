package app.di;

import df.a_2;

import hh.Retrofit;

import subscription.SubscriptionApi;

import ud.Preconditions;

/**
 * The module method is provideBillingService, although the returned type is SubscriptionApi.
 */
public final class SubscriptionApiProvider implements a_2 {
  public static SubscriptionApi provide(AppModule module, Retrofit retrofit) {
    return Preconditions.c(module.provideBillingService( retrofit));
  }
  
}
