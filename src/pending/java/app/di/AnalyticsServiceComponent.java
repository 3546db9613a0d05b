package app.di;

import services.BackgroundServiceInjector;

import td.a_2;

import uk.co.valroro.analytics.AnalyticsService_GeneratedInjector;

/**
 * The service-level component. It combines the analytics and background service injectors.
 */
public abstract class AnalyticsServiceComponent implements nd.d_2, a_2,
    AnalyticsService_GeneratedInjector, BackgroundServiceInjector {
  
}
