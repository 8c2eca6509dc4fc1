/*
 * Builds BundledJsonFactoryImpl objects for Dagger from two held providers, one for the
 * Application and one for Gson. Each get call asks both providers for a value, in constructor
 * order, and passes them to newInstance, which calls the constructor directly. The create method
 * only wraps the providers and resolves nothing until get runs.
 */
package uk.co.valroro.disciple.core.service.config;

import android.app.Application;

import javax.inject.Provider;

import com.google.gson.Gson;

public final class BundledJsonFactoryImpl_Factory implements Provider {
  private final Provider<Application> applicationProvider;
  private final Provider<Gson> gsonProvider;

  public BundledJsonFactoryImpl_Factory(Provider<Application> applicationProvider,
      Provider<Gson> gsonProvider) {
    this.applicationProvider = applicationProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public BundledJsonFactoryImpl get() {
    return newInstance(applicationProvider.get(), gsonProvider.get());
  }

  public static BundledJsonFactoryImpl_Factory create(
      Provider<Application> applicationProvider, Provider<Gson> gsonProvider) {
    return new BundledJsonFactoryImpl_Factory(applicationProvider, gsonProvider);
  }

  public static BundledJsonFactoryImpl newInstance(Application application, Gson gson) {
    return new BundledJsonFactoryImpl(application, gson);
  }
}
