/*
 * Component contract through which an AnalyticsService instance receives its dependencies.
 */
package uk.co.valroro.analytics;

public interface AnalyticsService_GeneratedInjector {
    void injectAnalyticsService(AnalyticsService analyticsService);
}
