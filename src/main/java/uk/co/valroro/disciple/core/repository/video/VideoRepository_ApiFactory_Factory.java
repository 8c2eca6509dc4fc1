package uk.co.valroro.disciple.core.repository.video;

import javax.inject.Provider;

import retrofit2.Retrofit;

import tg.z_2;

/**
 * Builds the nested VideoRepository.ApiFactory, which VideoRepository_Factory then consumes.
 */
public final class VideoRepository_ApiFactory_Factory implements Provider {
  private final Provider<Retrofit> retrofitProvider;

  private final Provider<z_2> okHttpClientProvider;

  public VideoRepository_ApiFactory_Factory(
      Provider<Retrofit> retrofitProvider,
      Provider<z_2> okHttpClientProvider) {
    this.retrofitProvider = retrofitProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public VideoRepository.ApiFactory get() {
    // The Retrofit provider is resolved before the z_2 provider.
    return newInstance(retrofitProvider.get(), okHttpClientProvider.get());
  }

  public static VideoRepository_ApiFactory_Factory create(
      Provider<Retrofit> retrofitProvider,
      Provider<z_2> okHttpClientProvider) {
    return new VideoRepository_ApiFactory_Factory(retrofitProvider, okHttpClientProvider);
  }

  /**
   * Parameter order matches the ApiFactory constructor.
   */
  public static VideoRepository.ApiFactory newInstance(Retrofit retrofit,
      z_2 okHttpClient) {
    return new VideoRepository.ApiFactory(retrofit, okHttpClient);
  }
}
