/*
 * Builds AppRepository instances from six providers: a VersionDto.Factory, the configuration
 * repository, and AppRegistration, AppSections, AppFeatures and AppPubNubConfig objects. Other
 * factories in this package create the last four types from a configuration repository, and
 * AppRegistration also needs a PlaybackSession. get resolves all six providers in declaration
 * order and hands the results to newInstance, which calls the AppRepository constructor.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import config.ConfigurationRepository;

import uk.co.valroro.disciple.core.service.config.dto.VersionDto;

public final class AppRepository_Factory implements Provider {
  private final Provider<VersionDto.Factory> versionFactoryProvider;

  private final Provider<ConfigurationRepository> configurationServiceProvider;

  private final Provider<AppRegistration> appRegistrationProvider;

  private final Provider<AppSections> appSectionsProvider;

  private final Provider<AppFeatures> appFeaturesProvider;

  private final Provider<AppPubNubConfig> appPubNubConfigProvider;

  public AppRepository_Factory(
      Provider<VersionDto.Factory> versionFactoryProvider,
      Provider<ConfigurationRepository> configurationServiceProvider,
      Provider<AppRegistration> appRegistrationProvider,
      Provider<AppSections> appSectionsProvider,
      Provider<AppFeatures> appFeaturesProvider,
      Provider<AppPubNubConfig> appPubNubConfigProvider) {
    this.versionFactoryProvider = versionFactoryProvider;
    this.configurationServiceProvider = configurationServiceProvider;
    this.appRegistrationProvider = appRegistrationProvider;
    this.appSectionsProvider = appSectionsProvider;
    this.appFeaturesProvider = appFeaturesProvider;
    this.appPubNubConfigProvider = appPubNubConfigProvider;
  }

  @Override
  public AppRepository get() {
    // When these providers are backed by the matching factories in this package, resolving them
    // builds new AppRegistration, AppSections, AppFeatures and AppPubNubConfig objects, each with
    // its own request for a configuration repository.
    return newInstance(
        versionFactoryProvider.get(),
        configurationServiceProvider.get(),
        appRegistrationProvider.get(),
        appSectionsProvider.get(),
        appFeaturesProvider.get(),
        appPubNubConfigProvider.get());
  }

  public static AppRepository_Factory create(
      Provider<VersionDto.Factory> versionFactoryProvider,
      Provider<ConfigurationRepository> configurationServiceProvider,
      Provider<AppRegistration> appRegistrationProvider,
      Provider<AppSections> appSectionsProvider,
      Provider<AppFeatures> appFeaturesProvider,
      Provider<AppPubNubConfig> appPubNubConfigProvider) {
    // Only stores the six providers; no dependency is created until get is called.
    return new AppRepository_Factory(
        versionFactoryProvider,
        configurationServiceProvider,
        appRegistrationProvider,
        appSectionsProvider,
        appFeaturesProvider,
        appPubNubConfigProvider);
  }

  public static AppRepository newInstance(
      VersionDto.Factory versionFactory,
      ConfigurationRepository configurationService,
      AppRegistration appRegistration,
      AppSections appSections,
      AppFeatures appFeatures,
      AppPubNubConfig appPubNubConfig) {
    // Lets an AppRepository be built from ready instances without any providers; the argument
    // order must follow the constructor's parameter order.
    return new AppRepository(
        versionFactory,
        configurationService,
        appRegistration,
        appSections,
        appFeatures,
        appPubNubConfig);
  }
}
