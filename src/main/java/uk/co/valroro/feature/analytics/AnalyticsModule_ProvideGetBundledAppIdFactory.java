package uk.co.valroro.feature.analytics;

import ce.b_2;

import if_.a_2;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

/**
 * Each get asks the configuration provider afresh, so no GetBundledAppId is cached here.
 */
public final class AnalyticsModule_ProvideGetBundledAppIdFactory implements a_2 {
  private final a_2<ConfigurationService> configurationServiceProvider;

  public AnalyticsModule_ProvideGetBundledAppIdFactory(
      a_2<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public GetBundledAppId get() {
    return provideGetBundledAppId(configurationServiceProvider.get());
  }

  public static GetBundledAppId provideGetBundledAppId(
      ConfigurationService configurationService) {
    // The static form lets callers supply a ConfigurationService directly without a provider.
    return b_2.c(AnalyticsModule.INSTANCE.provideGetBundledAppId(configurationService));
  }
}
