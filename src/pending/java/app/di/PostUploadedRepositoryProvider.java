package app.di;

import app.messaging2.MessagingService;

import df.a_2;

import app.posts2.PostUploadedRepository;

import ud.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class PostUploadedRepositoryProvider implements a_2 {
  public static PostUploadedRepository provide(AppModule module,
      MessagingService messagingService, AppRepository appRepository) {
    // Depends on both the messaging service and the app repository.
    return Preconditions.c(module.providePostUploadedRepository( messagingService, appRepository));
  }
  
}
