/*
 * Creates the MessagingRepository by forwarding the event bus, messaging service and app
 * repository, in that order, to the module's provideMessagingRepository; if it returns null a
 * NullPointerException is thrown.
 */
package app.di;

import app.messaging2.MessagingService;


import events.EventBus;

import app.posts2.MessagingRepository;

import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class MessagingRepositoryProvider {
  public static MessagingRepository provide(AppModule module, EventBus eventBus,
      MessagingService messagingService, AppRepository appRepository) {
    return Preconditions.checkNotNullFromProvides(module.provideMessagingRepository( eventBus, messagingService, appRepository));
  }
  
}
