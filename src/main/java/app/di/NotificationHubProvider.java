/*
 * Builds the NotificationHub through the module's provideMessagingSyncRepository, forwarding the
 * messaging service, Gson, startup data source and app repository in the same order they arrive; a
 * null result throws NullPointerException.
 */
package app.di;

import app.account2.NotificationHub;

import app.messaging2.MessagingService;

import com.google.gson.Gson;


import startup3.StartupDataSource;

import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class NotificationHubProvider {
  public static NotificationHub provide(AppModule module, MessagingService messagingService,
      Gson gson, StartupDataSource startupDataSource, AppRepository appRepository) {
    return Preconditions.checkNotNullFromProvides(module.provideMessagingSyncRepository( messagingService, gson, startupDataSource, appRepository));
  }
  
}
