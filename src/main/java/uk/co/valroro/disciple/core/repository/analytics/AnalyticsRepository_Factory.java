package uk.co.valroro.disciple.core.repository.analytics;

import if_.a_2;

import rh.u_2;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;

/**
 * Builds an AnalyticsRepository from three providers; each get() pulls fresh values from them, so
 * scoping is decided by the providers, not here.
 */
public final class AnalyticsRepository_Factory implements a_2 {
  private final a_2<AppRepository> appRepositoryProvider;

  private final a_2<AccountRepository> accountRepositoryProvider;

  private final a_2<u_2> retrofitProvider;

  public AnalyticsRepository_Factory(a_2<AppRepository> appRepositoryProvider,
      a_2<AccountRepository> accountRepositoryProvider, a_2<u_2> retrofitProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsRepository get() {
    // Arguments are read in constructor order: app repository, account repository, then u_2;
    // swapping them would not compile only where types differ.
    return newInstance(appRepositoryProvider.get(), accountRepositoryProvider.get(), retrofitProvider.get());
  }

  public static AnalyticsRepository_Factory create(a_2<AppRepository> appRepositoryProvider,
      a_2<AccountRepository> accountRepositoryProvider, a_2<u_2> retrofitProvider) {
    return new AnalyticsRepository_Factory(appRepositoryProvider, accountRepositoryProvider, retrofitProvider);
  }

  /**
   * Bypasses the providers so callers can pass already-built dependencies directly.
   */
  public static AnalyticsRepository newInstance(AppRepository appRepository,
      AccountRepository accountRepository, u_2 retrofit) {
    return new AnalyticsRepository(appRepository, accountRepository, retrofit);
  }
}
