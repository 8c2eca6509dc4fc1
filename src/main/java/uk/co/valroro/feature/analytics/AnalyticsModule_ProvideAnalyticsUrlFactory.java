/*
 * Supplies the analytics URL string. Each get reads an AppRepository from its provider and asks
 * AnalyticsModule for the URL, calling the module again every time.
 */
package uk.co.valroro.feature.analytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class AnalyticsModule_ProvideAnalyticsUrlFactory implements Provider {
  private final Provider<AppRepository> appRepositoryProvider;

  public AnalyticsModule_ProvideAnalyticsUrlFactory(
      Provider<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public String get() {
    return provideAnalyticsUrl(appRepositoryProvider.get());
  }

  public static String provideAnalyticsUrl(AppRepository appRepository) {
    // checkNotNullFromProvides throws when the module returns null, so callers never receive a
    // null URL.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideAnalyticsUrl(appRepository));
  }
}
