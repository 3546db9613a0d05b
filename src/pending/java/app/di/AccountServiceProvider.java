package app.di;

import df.a_2;

import hh.Retrofit;

import ud.Preconditions;

import uk.co.valroro.disciple.core.service.account.AccountService;

public final class AccountServiceProvider implements a_2 {
  public static AccountService provide(AppModule module, Retrofit retrofit) {
    // Builds the account API from the shared Retrofit instance.
    return Preconditions.c(module.provideAccountService( retrofit));
  }
  
}
