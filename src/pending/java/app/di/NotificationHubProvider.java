package app.di;

import app.account2.NotificationHub;

import app.messaging2.MessagingService;

import com.google.gson.Gson;

import df.a_2;

import startup3.StartupDataSource;

import ud.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class NotificationHubProvider implements a_2 {
  public static NotificationHub provide(AppModule module, MessagingService messagingService,
      Gson gson, StartupDataSource startupDataSource, AppRepository appRepository) {
    // The module method is provideMessagingSyncRepository. The four arguments are passed in the
    // same order as declared here.
    return Preconditions.c(module.provideMessagingSyncRepository( messagingService, gson, startupDataSource, appRepository));
  }
  
}
