package uk.co.valroro.disciple.core.repository.app;

import if_.a_2;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

/**
 * Supplies AppRegistration built from the ConfigurationService provider.
 */
public final class AppRegistration_Factory implements a_2 {
  private final a_2<ConfigurationService> configurationServiceProvider;

  public AppRegistration_Factory(a_2<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppRegistration get() {
    // Each call creates a new AppRegistration; the service may be shared if its provider is
    // scoped.
    return newInstance(configurationServiceProvider.get());
  }

  public static AppRegistration_Factory create(
      a_2<ConfigurationService> configurationServiceProvider) {
    return new AppRegistration_Factory(configurationServiceProvider);
  }

  public static AppRegistration newInstance(ConfigurationService configurationService) {
    return new AppRegistration(configurationService);
  }
}
