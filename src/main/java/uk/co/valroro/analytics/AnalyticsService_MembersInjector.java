/*
 * Static helpers that assign the app and account repositories straight into an AnalyticsService's
 * fields. Each call overwrites the field, so injecting twice keeps the second value.
 */
package uk.co.valroro.analytics;

import account.AccountRepository;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class AnalyticsService_MembersInjector {
    public static void injectAppRepository(AnalyticsService analyticsService, AppRepository appRepository) {
        analyticsService.appRepository = appRepository;
    }

    public static void injectAccountRepository(AnalyticsService analyticsService, AccountRepository accountRepository) {
        analyticsService.accountRepository = accountRepository;
    }
}
