package uk.co.valroro.disciple.core.service.config;

import android.app.Application;

import if_.a_2;

import jc.e_2;

/**
 * Provider for BundledJsonFactoryImpl that resolves both dependencies from their own providers
 * each time get() runs.
 */
public final class BundledJsonFactoryImpl_Factory implements a_2 {
  private final a_2<Application> applicationProvider;
  private final a_2<e_2> gsonProvider;

  public BundledJsonFactoryImpl_Factory(a_2<Application> applicationProvider,
      a_2<e_2> gsonProvider) {
    this.applicationProvider = applicationProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public BundledJsonFactoryImpl get() {
    // Each call pulls fresh values from both providers, so scoping is decided by those providers,
    // not here.
    return newInstance(applicationProvider.get(), gsonProvider.get());
  }

  public static BundledJsonFactoryImpl_Factory create(
      a_2<Application> applicationProvider, a_2<e_2> gsonProvider) {
    return new BundledJsonFactoryImpl_Factory(applicationProvider, gsonProvider);
  }

  /**
   * Builds the instance directly from already-resolved arguments, bypassing the providers.
   */
  public static BundledJsonFactoryImpl newInstance(Application application, e_2 gson) {
    return new BundledJsonFactoryImpl(application, gson);
  }
}
