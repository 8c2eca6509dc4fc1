package uk.co.valroro.disciple.core.repository.startup;

import if_.a_2;

import rh.u_2;

/**
 * Each get() builds a new StartupRepository from the u_2 and StartupConverter providers.
 */
public final class StartupRepository_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<StartupConverter> startupConverterProvider;

  public StartupRepository_Factory(
      a_2<u_2> retrofitProvider,
      a_2<StartupConverter> startupConverterProvider) {
    this.retrofitProvider = retrofitProvider;
    this.startupConverterProvider = startupConverterProvider;
  }

  @Override
  public StartupRepository get() {
    // The converter provider may itself be the shared StartupConverter_Factory, yielding a fresh
    // converter per repository.
    return newInstance(retrofitProvider.get(), startupConverterProvider.get());
  }

  public static StartupRepository_Factory create(
      a_2<u_2> retrofitProvider, a_2<StartupConverter> startupConverterProvider) {
    return new StartupRepository_Factory(retrofitProvider, startupConverterProvider);
  }

  /**
   * Parameter order matches the StartupRepository constructor.
   */
  public static StartupRepository newInstance(u_2 retrofit, StartupConverter startupConverter) {
    return new StartupRepository(retrofit, startupConverter);
  }
}
