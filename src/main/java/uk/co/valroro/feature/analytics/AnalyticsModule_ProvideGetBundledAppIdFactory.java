/*
 * Supplies a GetBundledAppId. get takes a ConfigurationService from its provider and passes it to
 * AnalyticsModule, calling the module again on every get.
 */
package uk.co.valroro.feature.analytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.service.config.ConfigurationService;

public final class AnalyticsModule_ProvideGetBundledAppIdFactory implements Provider {
  private final Provider<ConfigurationService> configurationServiceProvider;

  public AnalyticsModule_ProvideGetBundledAppIdFactory(
      Provider<ConfigurationService> configurationServiceProvider) {
    this.configurationServiceProvider = configurationServiceProvider;
  }

  @Override
  public GetBundledAppId get() {
    return provideGetBundledAppId(configurationServiceProvider.get());
  }

  public static GetBundledAppId provideGetBundledAppId(
      ConfigurationService configurationService) {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideGetBundledAppId(configurationService));
  }
}
