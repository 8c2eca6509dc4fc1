/*
 * Builds ConfigurationService objects for Dagger from three held providers, for Application,
 * BundledJsonFactory and Retrofit.
 */
package uk.co.valroro.disciple.core.service.config;

import android.app.Application;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ConfigurationService_Factory implements Provider {
  private final Provider<Application> applicationProvider;

  private final Provider<BundledJsonFactory> bundledJsonFactoryProvider;

  private final Provider<Retrofit> retrofitProvider;

  public ConfigurationService_Factory(Provider<Application> applicationProvider,
      Provider<BundledJsonFactory> bundledJsonFactoryProvider,
      Provider<Retrofit> retrofitProvider) {
    this.applicationProvider = applicationProvider;
    this.bundledJsonFactoryProvider = bundledJsonFactoryProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ConfigurationService get() {
    // The factory caches nothing, so each call builds a new ConfigurationService; whether its
    // three dependencies are shared between calls is up to the providers passed in.
    return newInstance(applicationProvider.get(), bundledJsonFactoryProvider.get(), retrofitProvider.get());
  }

  /**
   * Only stores the providers; none of them is asked for a value until get is called.
   */
  public static ConfigurationService_Factory create(
      Provider<Application> applicationProvider,
      Provider<BundledJsonFactory> bundledJsonFactoryProvider,
      Provider<Retrofit> retrofitProvider) {
    return new ConfigurationService_Factory(applicationProvider, bundledJsonFactoryProvider, retrofitProvider);
  }

  /**
   * Lets callers that already hold the three values build the service without going through
   * providers.
   */
  public static ConfigurationService newInstance(Application application,
      BundledJsonFactory bundledJsonFactory, Retrofit retrofit) {
    return new ConfigurationService(application, bundledJsonFactory, retrofit);
  }
}
