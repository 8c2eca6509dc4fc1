/*
 * Supplies AppRegistration objects built over a ConfigurationService. Construction and create only
 * store the provider. The service is fetched lazily inside get() and handed to newInstance, so
 * every get() call constructs a separate AppRegistration from whatever service the provider
 * returns at that moment.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

public final class AppRegistration_Factory implements Provider {
  private final Provider<ConfigurationService> configurationServiceProvider;

  public AppRegistration_Factory(Provider<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppRegistration get() {
    return newInstance(configurationServiceProvider.get());
  }

  public static AppRegistration_Factory create(
      Provider<ConfigurationService> configurationServiceProvider) {
    return new AppRegistration_Factory(configurationServiceProvider);
  }

  public static AppRegistration newInstance(ConfigurationService configurationService) {
    return new AppRegistration(configurationService);
  }
}
