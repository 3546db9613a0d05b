/*
 * Creates AppSections objects from a provider of ConfigurationRepository. The repository is
 * resolved only when get is called and is passed through newInstance to the AppSections
 * constructor.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import config.ConfigurationRepository;

public final class AppSections_Factory implements Provider {
  private final Provider<ConfigurationRepository> configurationServiceProvider;

  public AppSections_Factory(Provider<ConfigurationRepository> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppSections get() {
    // Each call yields a new AppSections built from a newly requested repository.
    return newInstance(configurationServiceProvider.get());
  }

  public static AppSections_Factory create(
      Provider<ConfigurationRepository> configurationServiceProvider) {
    return new AppSections_Factory(configurationServiceProvider);
  }

  public static AppSections newInstance(ConfigurationRepository configurationService) {
    return new AppSections(configurationService);
  }
}
