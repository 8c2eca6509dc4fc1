/*
 * Supplies StartupRepository objects from a Retrofit provider and a StartupConverter provider.
 * Each get() resolves both providers, Retrofit first, and passes the results to newInstance, which
 * constructs a new repository per call; no value is cached between calls.
 */
package uk.co.valroro.disciple.core.repository.startup;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class StartupRepository_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<StartupConverter> startupConverterProvider;

  public StartupRepository_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<StartupConverter> startupConverterProvider) {
    this.retrofitProvider = retrofitProvider;
    this.startupConverterProvider = startupConverterProvider;
  }

  @Override
  public StartupRepository get() {
    return newInstance(retrofitProvider.get(), startupConverterProvider.get());
  }

  /**
   * Only stores the providers; neither is queried until get() runs.
   */
  public static StartupRepository_Factory create(
      Provider<Retrofit> retrofitProvider, Provider<StartupConverter> startupConverterProvider) {
    return new StartupRepository_Factory(retrofitProvider, startupConverterProvider);
  }

  /**
   * Constructs directly, for callers that already hold both values.
   */
  public static StartupRepository newInstance(Retrofit retrofit, StartupConverter startupConverter) {
    return new StartupRepository(retrofit, startupConverter);
  }
}
