package uk.co.valroro.disciple.core.repository.app;

import if_.a_2;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

/**
 * Supplies AppPubNubConfig built from the ConfigurationService provider.
 */
public final class AppPubNubConfig_Factory implements a_2 {
  private final a_2<ConfigurationService> configurationServiceProvider;

  public AppPubNubConfig_Factory(a_2<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppPubNubConfig get() {
    // Each call creates a new AppPubNubConfig, but the service instance depends on the provider's
    // scoping.
    return newInstance(configurationServiceProvider.get());
  }

  public static AppPubNubConfig_Factory create(
      a_2<ConfigurationService> configurationServiceProvider) {
    return new AppPubNubConfig_Factory(configurationServiceProvider);
  }

  public static AppPubNubConfig newInstance(ConfigurationService configurationService) {
    return new AppPubNubConfig(configurationService);
  }
}
