package uk.co.valroro.disciple.core.repository.app;

import if_.a_2;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

/**
 * Supplies AppSections built from the ConfigurationService provider.
 */
public final class AppSections_Factory implements a_2 {
  private final a_2<ConfigurationService> configurationServiceProvider;

  public AppSections_Factory(a_2<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public AppSections get() {
    // A new AppSections is created per call; service sharing depends on the provider.
    return newInstance(configurationServiceProvider.get());
  }

  public static AppSections_Factory create(
      a_2<ConfigurationService> configurationServiceProvider) {
    return new AppSections_Factory(configurationServiceProvider);
  }

  public static AppSections newInstance(ConfigurationService configurationService) {
    return new AppSections(configurationService);
  }
}
