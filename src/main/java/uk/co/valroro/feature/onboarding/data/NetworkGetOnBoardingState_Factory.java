/*
 * Provider that builds a new NetworkGetOnBoardingState from a Retrofit instance and a
 * GetConfiguration, each taken from its own provider. The static create and newInstance methods
 * let callers build the factory, or the object directly, without going through get.
 */
package uk.co.valroro.feature.onboarding.data;

import javax.inject.Provider;

import retrofit2.Retrofit;

import uk.co.valroro.feature.configuration.data.GetConfiguration;

public final class NetworkGetOnBoardingState_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<GetConfiguration> getConfigurationProvider;

  public NetworkGetOnBoardingState_Factory(Provider<Retrofit> retrofitProvider,
      Provider<GetConfiguration> getConfigurationProvider) {
    this.retrofitProvider = retrofitProvider;
    this.getConfigurationProvider = getConfigurationProvider;
  }

  public static NetworkGetOnBoardingState_Factory create(Provider<Retrofit> retrofitProvider,
      Provider<GetConfiguration> getConfigurationProvider) {
    return new NetworkGetOnBoardingState_Factory(retrofitProvider, getConfigurationProvider);
  }

  public static NetworkGetOnBoardingState newInstance(Retrofit retrofit,
      GetConfiguration getConfiguration) {
    return new NetworkGetOnBoardingState(retrofit, getConfiguration);
  }

  @Override
  public NetworkGetOnBoardingState get() {
    // Nothing is cached. Each call asks both providers again and returns a fresh object.
    return newInstance(retrofitProvider.get(), getConfigurationProvider.get());
  }
}
