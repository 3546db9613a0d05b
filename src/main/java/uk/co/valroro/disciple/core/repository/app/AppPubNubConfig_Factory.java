/*
 * Creates AppPubNubConfig objects from a provider of ConfigurationRepository. The provider is held
 * unresolved until get asks it for a repository, and newInstance then hands that repository to the
 * constructor.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import config.ConfigurationRepository;

public final class AppPubNubConfig_Factory implements Provider {
  private final Provider<ConfigurationRepository> configurationServiceProvider;

  public AppPubNubConfig_Factory(Provider<ConfigurationRepository> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppPubNubConfig get() {
    // Every call builds a separate AppPubNubConfig from a newly requested repository.
    return newInstance(configurationServiceProvider.get());
  }

  public static AppPubNubConfig_Factory create(
      Provider<ConfigurationRepository> configurationServiceProvider) {
    return new AppPubNubConfig_Factory(configurationServiceProvider);
  }

  public static AppPubNubConfig newInstance(ConfigurationRepository configurationService) {
    return new AppPubNubConfig(configurationService);
  }
}
