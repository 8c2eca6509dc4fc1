/*
 * Builds AnalyticsRepository instances from an AppRepository, an AccountRepository and a Retrofit,
 * each obtained through its own injected provider. The factory only keeps the three providers.
 * get() queries all of them at call time and passes the results to newInstance, which invokes the
 * constructor in that same order. create is a static way to get a factory from providers, and
 * newInstance lets callers that already hold the dependencies skip the providers.
 */
package uk.co.valroro.disciple.core.repository.analytics;

import javax.inject.Provider;

import retrofit2.Retrofit;

import uk.co.valroro.disciple.core.repository.account.AccountRepository;
import uk.co.valroro.disciple.core.repository.app.AppRepository;

public final class AnalyticsRepository_Factory implements Provider {
  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<Retrofit> retrofitProvider;

  public AnalyticsRepository_Factory(Provider<AppRepository> appRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider, Provider<Retrofit> retrofitProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AnalyticsRepository get() {
    // Every call asks each provider again, so whether dependencies are shared between repositories
    // depends on what the providers return.
    return newInstance(appRepositoryProvider.get(), accountRepositoryProvider.get(), retrofitProvider.get());
  }

  public static AnalyticsRepository_Factory create(Provider<AppRepository> appRepositoryProvider,
      Provider<AccountRepository> accountRepositoryProvider, Provider<Retrofit> retrofitProvider) {
    return new AnalyticsRepository_Factory(appRepositoryProvider, accountRepositoryProvider, retrofitProvider);
  }

  public static AnalyticsRepository newInstance(AppRepository appRepository,
      AccountRepository accountRepository, Retrofit retrofit) {
    return new AnalyticsRepository(appRepository, accountRepository, retrofit);
  }
}
