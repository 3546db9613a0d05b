package app.di;

import android.app.Application;

import df.a_2;

import uk.co.valroro.disciple.core.service.settings.SettingsService;

public final class SettingsModule implements a_2 {
  public static SettingsService provideSettingsService(AppModule module, Application application,
      hh.u_2 client) {
    // The module's result is passed through ud.b_2.c before it is returned to the graph.
    return ud.b_2.c(module.provideSettingsService(application, client));
  }
}
