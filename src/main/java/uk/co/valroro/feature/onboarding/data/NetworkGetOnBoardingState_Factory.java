package uk.co.valroro.feature.onboarding.data;

import if_.a_2;

import rh.u_2;

import uk.co.valroro.feature.configuration.data.GetConfiguration;

public final class NetworkGetOnBoardingState_Factory implements a_2 {
  private final a_2<u_2> retrofitProvider;

  private final a_2<GetConfiguration> getConfigurationProvider;

  /**
   * Providers are kept and resolved on each get(), so every call builds a new instance.
   */
  public NetworkGetOnBoardingState_Factory(a_2<u_2> retrofitProvider,
      a_2<GetConfiguration> getConfigurationProvider) {
    this.retrofitProvider = retrofitProvider;
    this.getConfigurationProvider = getConfigurationProvider;
  }

  public static NetworkGetOnBoardingState_Factory create(a_2<u_2> retrofitProvider,
      a_2<GetConfiguration> getConfigurationProvider) {
    return new NetworkGetOnBoardingState_Factory(retrofitProvider, getConfigurationProvider);
  }

  /**
   * Builds directly from ready values, without going through providers.
   */
  public static NetworkGetOnBoardingState newInstance(u_2 retrofit,
      GetConfiguration getConfiguration) {
    return new NetworkGetOnBoardingState(retrofit, getConfiguration);
  }

  @Override
  public NetworkGetOnBoardingState get() {
    // Both providers are read in order: retrofit first, then configuration.
    return newInstance(retrofitProvider.get(), getConfigurationProvider.get());
  }
}
