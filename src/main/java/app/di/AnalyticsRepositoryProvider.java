/*
 * Builds the AnalyticsRepository by passing the analytics service, app repository and account
 * repository, in that order, to the module's provideAnalyticsRepository; a null result throws
 * NullPointerException instead of being returned.
 */
package app.di;

import account.AccountRepository;

import analytics.AnalyticsService2;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.analytics.AnalyticsRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class AnalyticsRepositoryProvider {
  public static AnalyticsRepository provide(AppModule module,
      AnalyticsService2 analyticsService, AppRepository appRepository,
      AccountRepository accountRepository) {
    return Preconditions.checkNotNullFromProvides(module.provideAnalyticsRepository( analyticsService, appRepository, accountRepository));
  }
  
}
