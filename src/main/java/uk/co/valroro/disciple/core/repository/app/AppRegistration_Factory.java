/*
 * Creates AppRegistration objects from two providers, one for the configuration repository and one
 * for a PlaybackSession. get resolves both, configuration first, and passes them in that order to
 * newInstance, which calls the AppRegistration constructor.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import config.ConfigurationRepository;

import playback2.PlaybackSession;

public final class AppRegistration_Factory implements Provider {
  private final Provider<ConfigurationRepository> configurationServiceProvider;

  private final Provider<PlaybackSession> localDataStorageProvider;

  public AppRegistration_Factory(
      Provider<ConfigurationRepository> configurationServiceProvider,
      Provider<PlaybackSession> localDataStorageProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
    this.localDataStorageProvider = localDataStorageProvider;
  }

  @Override
  public AppRegistration get() {
    // Both providers are resolved on every call, so each new AppRegistration gets whatever
    // instances those providers return at that moment.
    return newInstance(configurationServiceProvider.get(), localDataStorageProvider.get());
  }

  public static AppRegistration_Factory create(
      Provider<ConfigurationRepository> configurationServiceProvider,
      Provider<PlaybackSession> localDataStorageProvider) {
    // Only stores the providers, in the order configuration repository, then PlaybackSession;
    // nothing is resolved here.
    return new AppRegistration_Factory(configurationServiceProvider, localDataStorageProvider);
  }

  public static AppRegistration newInstance(
      ConfigurationRepository configurationService, PlaybackSession localDataStorage) {
    return new AppRegistration(configurationService, localDataStorage);
  }
}
