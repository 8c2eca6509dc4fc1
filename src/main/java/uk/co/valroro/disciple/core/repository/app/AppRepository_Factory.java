package uk.co.valroro.disciple.core.repository.app;

import if_.a_2;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

/**
 * Builds AppRepository from the configuration service plus the four objects that wrap the same
 * service type.
 */
public final class AppRepository_Factory implements a_2 {
  private final a_2<ConfigurationService> configurationServiceProvider;

  private final a_2<AppRegistration> appRegistrationProvider;

  private final a_2<AppSections> appSectionsProvider;

  private final a_2<AppFeatures> appFeaturesProvider;

  private final a_2<AppPubNubConfig> appPubNubConfigProvider;

  public AppRepository_Factory(a_2<ConfigurationService> configurationServiceProvider,
      a_2<AppRegistration> appRegistrationProvider,
      a_2<AppSections> appSectionsProvider, a_2<AppFeatures> appFeaturesProvider,
      a_2<AppPubNubConfig> appPubNubConfigProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
    this.appRegistrationProvider = appRegistrationProvider;
    this.appSectionsProvider = appSectionsProvider;
    this.appFeaturesProvider = appFeaturesProvider;
    this.appPubNubConfigProvider = appPubNubConfigProvider;
  }

  @Override
  public AppRepository get() {
    // All five providers are queried on every call, in constructor order; a provider that throws
    // stops construction before AppRepository is created.
    return newInstance(configurationServiceProvider.get(), appRegistrationProvider.get(), appSectionsProvider.get(), appFeaturesProvider.get(), appPubNubConfigProvider.get());
  }

  public static AppRepository_Factory create(
      a_2<ConfigurationService> configurationServiceProvider,
      a_2<AppRegistration> appRegistrationProvider,
      a_2<AppSections> appSectionsProvider, a_2<AppFeatures> appFeaturesProvider,
      a_2<AppPubNubConfig> appPubNubConfigProvider) {
    return new AppRepository_Factory(configurationServiceProvider, appRegistrationProvider, appSectionsProvider, appFeaturesProvider, appPubNubConfigProvider);
  }

  /**
   * Parameter order must match the AppRepository constructor: service, registration, sections,
   * features, PubNub config.
   */
  public static AppRepository newInstance(ConfigurationService configurationService,
      AppRegistration appRegistration, AppSections appSections, AppFeatures appFeatures,
      AppPubNubConfig appPubNubConfig) {
    return new AppRepository(configurationService, appRegistration, appSections, appFeatures, appPubNubConfig);
  }
}
