package app.di;

import app.messaging2.MessagingService;

import df.a_2;

import events.EventBus;

import app.posts2.MessagingRepository;

import ud.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class MessagingRepositoryProvider implements a_2 {
  public static MessagingRepository provide(AppModule module, EventBus eventBus,
      MessagingService messagingService, AppRepository appRepository) {
    // The event bus comes first in the argument list, ahead of the messaging service and the app
    // repository.
    return Preconditions.c(module.provideMessagingRepository( eventBus, messagingService, appRepository));
  }
  
}
