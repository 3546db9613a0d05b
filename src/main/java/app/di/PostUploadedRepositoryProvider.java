/*
 * Returns the PostUploadedRepository that the module's providePostUploadedRepository builds from
 * the messaging service and app repository, in that order, throwing NullPointerException if it is
 * null.
 */
package app.di;

import app.messaging2.MessagingService;


import app.posts2.PostUploadedRepository;

import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class PostUploadedRepositoryProvider {
  public static PostUploadedRepository provide(AppModule module,
      MessagingService messagingService, AppRepository appRepository) {
    return Preconditions.checkNotNullFromProvides(module.providePostUploadedRepository( messagingService, appRepository));
  }
  
}
