package uk.co.valroro.disciple.core.service.config;

import android.app.Application;

import if_.a_2;

import rh.u_2;

/**
 * Provider for ConfigurationService that resolves the application, bundled JSON factory and
 * retrofit dependencies on each get().
 */
public final class ConfigurationService_Factory implements a_2 {
  private final a_2<Application> applicationProvider;

  private final a_2<BundledJsonFactory> bundledJsonFactoryProvider;

  private final a_2<u_2> retrofitProvider;

  public ConfigurationService_Factory(a_2<Application> applicationProvider,
      a_2<BundledJsonFactory> bundledJsonFactoryProvider,
      a_2<u_2> retrofitProvider) {
    this.applicationProvider = applicationProvider;
    this.bundledJsonFactoryProvider = bundledJsonFactoryProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConfigurationService get() {
    // Arguments are fetched in constructor order; a new ConfigurationService is built each time
    // unless a caller caches the result.
    return newInstance(applicationProvider.get(), bundledJsonFactoryProvider.get(), retrofitProvider.get());
  }

  public static ConfigurationService_Factory create(
      a_2<Application> applicationProvider,
      a_2<BundledJsonFactory> bundledJsonFactoryProvider,
      a_2<u_2> retrofitProvider) {
    return new ConfigurationService_Factory(applicationProvider, bundledJsonFactoryProvider, retrofitProvider);
  }

  /**
   * Direct construction path taking resolved dependencies, usable without any providers.
   */
  public static ConfigurationService newInstance(Application application,
      BundledJsonFactory bundledJsonFactory, u_2 retrofit) {
    return new ConfigurationService(application, bundledJsonFactory, retrofit);
  }
}
