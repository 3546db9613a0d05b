/*
 * Passes the AccountRepository to AppModule2's provideUserAccount and returns the LiveStreamLogger
 * that Preconditions.c gives back for that result.
 */
package app.di;

import account.AccountRepository;

import df.a_2;

import app.logging2.LiveStreamLogger;

import ud.Preconditions;

public final class LiveStreamLoggerProvider implements a_2 {
  public static LiveStreamLogger provide(AppModule2 module, AccountRepository accountRepository) {
    return Preconditions.c(module.provideUserAccount( accountRepository));
  }
  
}
