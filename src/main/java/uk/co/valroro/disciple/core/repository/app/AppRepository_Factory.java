/*
 * Assembles an AppRepository from a ConfigurationService plus four pieces: AppRegistration,
 * AppSections, AppFeatures and AppPubNubConfig, each arriving through its own provider. In this
 * package those four pieces have factories that also build them from a ConfigurationService, so
 * the repository can hold the service both directly and inside its parts. get() resolves all five
 * providers on each call and passes them positionally to newInstance. create and the constructor
 * only store the providers.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

public final class AppRepository_Factory implements Provider {
  private final Provider<ConfigurationService> configurationServiceProvider;

  private final Provider<AppRegistration> appRegistrationProvider;

  private final Provider<AppSections> appSectionsProvider;

  private final Provider<AppFeatures> appFeaturesProvider;

  private final Provider<AppPubNubConfig> appPubNubConfigProvider;

  public AppRepository_Factory(Provider<ConfigurationService> configurationServiceProvider,
      Provider<AppRegistration> appRegistrationProvider,
      Provider<AppSections> appSectionsProvider, Provider<AppFeatures> appFeaturesProvider,
      Provider<AppPubNubConfig> appPubNubConfigProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
    this.appRegistrationProvider = appRegistrationProvider;
    this.appSectionsProvider = appSectionsProvider;
    this.appFeaturesProvider = appFeaturesProvider;
    this.appPubNubConfigProvider = appPubNubConfigProvider;
  }

  @Override
  public AppRepository get() {
    // Arguments are evaluated left to right, so the providers are queried in the order listed. An
    // exception from one provider means the later ones are never asked.
    return newInstance(configurationServiceProvider.get(), appRegistrationProvider.get(), appSectionsProvider.get(), appFeaturesProvider.get(), appPubNubConfigProvider.get());
  }

  public static AppRepository_Factory create(
      Provider<ConfigurationService> configurationServiceProvider,
      Provider<AppRegistration> appRegistrationProvider,
      Provider<AppSections> appSectionsProvider, Provider<AppFeatures> appFeaturesProvider,
      Provider<AppPubNubConfig> appPubNubConfigProvider) {
    return new AppRepository_Factory(configurationServiceProvider, appRegistrationProvider, appSectionsProvider, appFeaturesProvider, appPubNubConfigProvider);
  }

  public static AppRepository newInstance(ConfigurationService configurationService,
      AppRegistration appRegistration, AppSections appSections, AppFeatures appFeatures,
      AppPubNubConfig appPubNubConfig) {
    return new AppRepository(configurationService, appRegistration, appSections, appFeatures, appPubNubConfig);
  }
}
