/*
 * Returns the SubscriptionApi from the module's provideBillingService for Retrofit, throwing
 * NullPointerException if null.
 */
package app.di;


import retrofit2.Retrofit;

import subscription.SubscriptionApi;

import dagger.internal.Preconditions;

public final class SubscriptionApiProvider {
  public static SubscriptionApi provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideBillingService( retrofit));
  }
  
}
