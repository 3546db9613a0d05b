/*
 * Hands the Retrofit instance to the module's provideAccountService and returns the result,
 * throwing NullPointerException if it is null.
 */
package app.di;


import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.service.account.AccountService;

public final class AccountServiceProvider {
  public static AccountService provide(AppModule module, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(module.provideAccountService( retrofit));
  }
  
}
