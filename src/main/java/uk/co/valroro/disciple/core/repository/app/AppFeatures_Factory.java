/*
 * Makes an AppFeatures from the ConfigurationService returned by a stored provider. Nothing is
 * resolved at construction. get() reads the provider each time and delegates to newInstance, so
 * every call produces a new AppFeatures, while create and the constructor only capture the
 * provider.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

public final class AppFeatures_Factory implements Provider {
  private final Provider<ConfigurationService> configurationServiceProvider;

  public AppFeatures_Factory(Provider<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppFeatures get() {
    return newInstance(configurationServiceProvider.get());
  }

  public static AppFeatures_Factory create(
      Provider<ConfigurationService> configurationServiceProvider) {
    return new AppFeatures_Factory(configurationServiceProvider);
  }

  public static AppFeatures newInstance(ConfigurationService configurationService) {
    return new AppFeatures(configurationService);
  }
}
