package app.di;

import df.a_2;

import ud.Preconditions;

import uk.co.valroro.disciple.core.repository.gcm.GcmRepository;
import uk.co.valroro.disciple.core.service.gcm.GcmService;

public final class GcmRepositoryProvider implements a_2 {
  public static GcmRepository provide(AppModule module, GcmService gcmService) {
    // Passes the module's GcmRepository, built from the GCM service, through Preconditions.c.
    return Preconditions.c(module.provideGcmRepository( gcmService));
  }
  
}
