/*
 * Produces AppPubNubConfig objects, each wrapping the ConfigurationService that its provider hands
 * back when get() runs. The constructor and create store the provider without reading it. get()
 * forwards the provider's value to newInstance, which calls the constructor, giving a fresh
 * AppPubNubConfig per call.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

public final class AppPubNubConfig_Factory implements Provider {
  private final Provider<ConfigurationService> configurationServiceProvider;

  public AppPubNubConfig_Factory(Provider<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppPubNubConfig get() {
    return newInstance(configurationServiceProvider.get());
  }

  public static AppPubNubConfig_Factory create(
      Provider<ConfigurationService> configurationServiceProvider) {
    return new AppPubNubConfig_Factory(configurationServiceProvider);
  }

  public static AppPubNubConfig newInstance(ConfigurationService configurationService) {
    return new AppPubNubConfig(configurationService);
  }
}
