package uk.co.valroro.feature.analytics;

import ce.b_2;

import if_.a_2;

import uk.co.valroro.disciple.core.repository.app.AppRepository;

/**
 * Provider for the analytics url; each get reads the repository provider again and calls the
 * module.
 */
public final class AnalyticsModule_ProvideAnalyticsUrlFactory implements a_2 {
  private final a_2<AppRepository> appRepositoryProvider;

  public AnalyticsModule_ProvideAnalyticsUrlFactory(
      a_2<AppRepository> appRepositoryProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
  }

  @Override
  public String get() {
    return provideAnalyticsUrl(appRepositoryProvider.get());
  }

  public static String provideAnalyticsUrl(AppRepository appRepository) {
    // The module result is passed through b_2.c before being returned.
    return b_2.c(AnalyticsModule.INSTANCE.provideAnalyticsUrl(appRepository));
  }
}
