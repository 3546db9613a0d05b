package app.di;

import android.app.Application;



import uk.co.valroro.disciple.core.service.settings.SettingsService;

public final class SettingsModule {
  public static SettingsService provideSettingsService(AppModule module, Application application,
      retrofit2.Retrofit client) {
    // The module's result is checked non-null before it is returned to the graph.
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideSettingsService(application, client));
  }
}
