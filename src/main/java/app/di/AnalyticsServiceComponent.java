/*
 * An abstract class with no members of its own; all its abstract methods come from Hilt's
 * ServiceComponent and the three interfaces listed beside it.
 */
package app.di;

import uk.co.valroro.domain.music.player.service.MediaPlayerServiceInjector;

import dagger.hilt.internal.GeneratedComponent;

import uk.co.valroro.analytics.AnalyticsService_GeneratedInjector;

public abstract class AnalyticsServiceComponent implements dagger.hilt.android.components.ServiceComponent, GeneratedComponent,
    AnalyticsService_GeneratedInjector, MediaPlayerServiceInjector {
  
}
