/*
 * Creates AppFeatures objects from a provider of ConfigurationRepository. get resolves the
 * repository and passes it through newInstance to the AppFeatures constructor.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import config.ConfigurationRepository;

public final class AppFeatures_Factory implements Provider {
  private final Provider<ConfigurationRepository> configurationServiceProvider;

  public AppFeatures_Factory(Provider<ConfigurationRepository> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppFeatures get() {
    // The repository is requested again on each call, and a new AppFeatures is built every time.
    return newInstance(configurationServiceProvider.get());
  }

  public static AppFeatures_Factory create(
      Provider<ConfigurationRepository> configurationServiceProvider) {
    return new AppFeatures_Factory(configurationServiceProvider);
  }

  public static AppFeatures newInstance(ConfigurationRepository configurationService) {
    return new AppFeatures(configurationService);
  }
}
