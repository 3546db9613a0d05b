package app.di;

import app.messaging2.MessagingService;

import com.google.gson.Gson;


import dagger.internal.Preconditions;

import uk.co.valroro.disciple.core.repository.app.AppRepository;
import uk.co.valroro.disciple.core.repository.rallavik.PreviewCardRepository2;
import uk.co.valroro.disciple.core.service.rallavik.RallavikService;

public final class PreviewCardRepositoryProvider {
  public static PreviewCardRepository2 provide(AppModule module, Gson gson, AppRepository
      appRepository, MessagingService messagingService, RallavikService rallavikService) {
    // Gson comes first, then the app repository, the messaging service and the rallavik service,
    // matching the module method.
    return Preconditions.checkNotNullFromProvides(module.providePreviewCardRepository( gson, appRepository, messagingService, rallavikService));
  }
  
}
