/*
 * Returns the GcmRepository that the module's provideGcmRepository makes from the GcmService; a
 * null result throws NullPointerException.
 */
package app.di;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.gcm.GcmRepository;
import uk.co.valroro.disciple.core.service.gcm.GcmService;

public final class GcmRepositoryProvider {
  public static GcmRepository provide(AppModule module, GcmService gcmService) {
    return Preconditions.checkNotNullFromProvides(module.provideGcmRepository( gcmService));
  }
  
}
