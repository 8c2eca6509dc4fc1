/*
 * Hands out AppSections objects, each built around one ConfigurationService. Only the provider is
 * kept at construction. get() pulls the service each time and passes it to newInstance, which
 * constructs the AppSections, so repeated calls never return the same object.
 */
package uk.co.valroro.disciple.core.repository.app;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

public final class AppSections_Factory implements Provider {
  private final Provider<ConfigurationService> configurationServiceProvider;

  public AppSections_Factory(Provider<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppSections get() {
    return newInstance(configurationServiceProvider.get());
  }

  public static AppSections_Factory create(
      Provider<ConfigurationService> configurationServiceProvider) {
    return new AppSections_Factory(configurationServiceProvider);
  }

  public static AppSections newInstance(ConfigurationService configurationService) {
    return new AppSections(configurationService);
  }
}
